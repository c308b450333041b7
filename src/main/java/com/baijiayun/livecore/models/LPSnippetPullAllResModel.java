/*
 * Gson-mapped response for pulling all snippets: a list of LPSnippetPullResModel plus a
 * message_type string.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPSnippetPullAllResModel extends LPDataModel {

    public LPSnippetPullAllResModel() {

    }

    @SerializedName("snippet_list")
    public List<LPSnippetPullResModel> snippetList;

    @SerializedName("message_type")
    public String messageType;



}
