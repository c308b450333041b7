/*
 * Speak invite for the user named in to, with an integer invite code.
 */
package com.baijiayun.livecore.models;

public class LPSpeakInviteModel extends LPDataModel {

  public String to;
  public int invite;

}
