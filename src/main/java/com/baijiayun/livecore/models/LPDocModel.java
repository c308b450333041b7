/*
 * Courseware entry for a document page. The constructor tags it as DOC, and its fields hold the
 * document id, page numbers, size, URLs and flags. Equality adds docId on top of whatever
 * LPCoursewareModel.equals compares.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.courseware.LPCoursewareModel;

import java.util.Objects;

public class LPDocModel extends LPCoursewareModel {
    public String docId;
    public int page;
    public int index;
    public boolean isHomework;
    public String homeworkId;
    public boolean isCloud;
    public boolean isEnableRecord;
    public String finderPath;
    public String url;
    public float width;
    public float height;
    public String pptUrl;
    public LPDocExtraModel docExtraModel;
    public String remarkInfo;
    public int totalPage;
    public int pageId;
    public boolean isH5Doc;

    /**
     * Sets coursewareType so that code branching on the courseware kind sees DOC without the
     * caller setting it.
     */
    public LPDocModel() {
        coursewareType = LPCoursewareType.DOC;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Page, index and the other fields play no part, so two models that differ only in page
        // are equal whenever super.equals agrees.
        if (!super.equals(o)) return false;
        LPDocModel lpDocModel = (LPDocModel) o;
        return Objects.equals(docId, lpDocModel.docId);
    }

    /**
     * Combines the parent hash with docId, matching the fields that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), docId);
    }

}
