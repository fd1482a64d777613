package com.mobi.tool;

/**
 * The same look-up as MyR, under another name.
 */
public class RTool extends MyR {
}
