/*
 * Holds a file's name, url, sn, total_pages, type, prefix, fid and dimensions. All of these are
 * strings; only is_doc is a boolean.
 */
package com.baijiayun.livecore.models;

public class LPWareHouseFileTransferModel {
    public String name;

    public String url;

    public String sn;

    public String total_pages;

    public String filetype;

    public String url_prefix;

    public String fid;

    public String width;

    public String height;

    public boolean is_doc;

    public String use_short_url;

}
