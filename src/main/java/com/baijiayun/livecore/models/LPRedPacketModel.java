/*
 * Red packet event with an id and a duration, marked Serializable.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LPRedPacketModel extends LPDataModel implements Serializable {
  @SerializedName("id")
  public String id;
  @SerializedName("duration")
  public int duration;
  /**
   * The explicit no-argument constructor lets Gson keep this 1 default when the JSON omits the
   * key.
   */
  @SerializedName("sensitivity")
  public float sensitivity = 1f;


  public LPRedPacketModel() {
  }

  public LPRedPacketModel(String id, int duration) {
    this();
    this.id = id;
    this.duration = duration;
  }
}
