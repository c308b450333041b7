/*
 * A study-room note holding only a title and its content text.
 */
package com.baijiayun.livecore.models;

/**
 * 笔记
 */
public class LPStudyRoomNote extends LPDataModel {
  public String title;
  public String content;
}
