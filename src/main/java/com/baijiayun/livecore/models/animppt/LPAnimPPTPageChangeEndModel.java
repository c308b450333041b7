/*
 * Gson model of page and step state reported when an animated PPT page change ends. It carries the
 * current page, step, size and navigation flags. Underscored keys are mapped explicitly, and page,
 * step, width and height use their field names.
 */
package com.baijiayun.livecore.models.animppt;

import com.google.gson.annotations.SerializedName;

public class LPAnimPPTPageChangeEndModel {
    @SerializedName("doc_id")
    public String docId;
    public int page;
    public int step;
    public int width;
    public int height;
    /**
     * The four has_* flags report whether previous and next pages or steps exist.
     */
    @SerializedName("has_prev_page")
    public boolean hasPrevPage;
    @SerializedName("has_next_page")
    public boolean hasNextPage;
    @SerializedName("has_prev_step")
    public boolean hasPrevStep;
    @SerializedName("has_next_step")
    public boolean hasNextStep;
    /**
     * Distinguishes a step change inside a page from a move to another page.
     */
    @SerializedName("is_step_change")
    public boolean isStepChange;
    @SerializedName("use_relative_page")
    public boolean useRelativePage;  // 使用相对页数的标志位


    @Override
    public String toString() {
        return "LPAnimPPTPageChangeEndModel{" +
                "docId='" + docId + '\'' +
                ", page=" + page +
                ", step=" + step +
                ", width=" + width +
                ", height=" + height +
                ", hasPrevPage=" + hasPrevPage +
                ", hasNextPage=" + hasNextPage +
                ", hasPrevStep=" + hasPrevStep +
                ", hasNextStep=" + hasNextStep +
                ", isStepChange=" + isStepChange +
                ", useRelativePage=" + useRelativePage +
                '}';
    }
}
