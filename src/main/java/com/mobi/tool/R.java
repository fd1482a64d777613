package com.mobi.tool;

/**
 * The same look-up as MyR, under the name most screens use.
 */
public class R extends MyR {
}
