/*
 * Tracks one local file while it uploads: its path, flags for homework, cloud file, image and
 * animated PPT, the uploading user, and ids for the homework and the resulting file. Status starts
 * at STATUS_UPLOADING and changes only through setStatus, for example to STATUS_UPLOAD_FAILED.
 */
package com.baijiayun.livecore.models;

import androidx.annotation.NonNull;

import com.baijiayun.livecore.models.imodels.IUserModel;

public class LPUploadingDocumentModel {
  /**
   * Status codes held in status; no other values are defined in this class.
   */
  public static final int STATUS_UPLOADING = 0;
  public static final int STATUS_UPLOAD_FAILED = 1;
  private String filePath;
  private boolean isHomework;
  private boolean isCloudFile;
  private boolean isImg;
  private boolean isAnimPPT;
  private int status = STATUS_UPLOADING;
  private IUserModel self;
  private String homeworkId;
  private String fileId;

  /**
   * Leaves the uploading user null, so getSelf() returns null; use the two-argument form when a
   * user is needed.
   */
  public LPUploadingDocumentModel(String filePath) {
    this.filePath = filePath;
  }

  /**
   * Stores the path together with the uploading user that getSelf() later returns.
   */
  public LPUploadingDocumentModel(@NonNull String filePath, IUserModel self) {
    this.filePath = filePath;
    this.self = self;
  }

  public boolean isAnimPPT() {
    return isAnimPPT;
  }

  public void setAnimPPT(boolean animPPT) {
    isAnimPPT = animPPT;
  }

  public int getStatus() {
    return status;
  }

  public IUserModel getSelf() {
    return self;
  }

  public boolean isHomework() {
    return isHomework;
  }

  public boolean isCloudFile() {
    return isCloudFile;
  }

  public void setHomework(boolean homework) {
    isHomework = homework;
  }

  public void setCloudFile(boolean cloudFile) {
    isCloudFile = cloudFile;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getFilePath() {
    return filePath;
  }

  public boolean isImg() {
    return isImg;
  }

  public void setImg(boolean img) {
    isImg = img;
  }

  public String getHomeworkId() {
    return homeworkId;
  }

  public void setHomeworkId(String homeworkId) {
    this.homeworkId = homeworkId;
  }

  public String getFileId() {
    return fileId;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }
}
