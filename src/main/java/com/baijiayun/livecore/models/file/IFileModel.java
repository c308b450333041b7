/*
 * Read-only view of a file's id, extension and size, implemented by the cloud file model.
 */
package com.baijiayun.livecore.models.file;

public interface IFileModel {

    String getFileId();

    String getFExt();

    long getSize();
}
