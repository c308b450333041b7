/*
 * Gson-mapped entry holding one blackboard image's url and name, as listed in a study report.
 */
package com.baijiayun.livecore.models.studyreport;

import com.google.gson.annotations.SerializedName;

public class LPBlackboardInfoModel {

  @SerializedName("url")
  public String url;

  @SerializedName("name")
  public String name;
}
