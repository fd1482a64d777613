package com.lf.controler.tools.download.helper;

/**
 * When a loader's data is taken again from the network: Server, on every load, as the server
 * decides; None, never kept, so also on every load.
 */
public enum NetEnumRefreshTime {
    Server, None
}
