/*
 * Describes one courseware document: its identity, file type, homework and cloud flags, a nested
 * page-info block and an extra block holding page and step. Instances come from Gson, from
 * getImgModel for a single picture, or from the long constructor. buildHomework and buildCloudFile
 * adjust flags afterwards and return the same object for chaining. Equality and hashing depend
 * only on number, while getDocId returns the separate id field.
 */
package com.baijiayun.livecore.models;

import android.text.TextUtils;

import com.baijiayun.livecore.models.imodels.IH5CoursewareModel;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LPDocumentModel extends LPDataModel implements IH5CoursewareModel {

    /**
     * The no-arg constructor is used by Gson and by getImgModel; every field starts unset.
     */
    public LPDocumentModel() {

    }

    /**
     * 构建图片文件model
     */
    public static LPDocumentModel getImgModel(String fid, String ext, String name, int width, int height, String picUrlPrefix) {
        // A picture model gets a single page with isDoc false and no extra block, and both url and
        // urlPrefix are set to picUrlPrefix.
        LPDocumentModel model = new LPDocumentModel();
        // number holds the file id as text; equals and hashCode are based on it.
        model.number = String.valueOf(fid);
        model.ext = ext;
        model.name = name;
        LPDocPageInfoModel pageInfoModel = new LPDocPageInfoModel();
        pageInfoModel.width = width;
        pageInfoModel.height = height;
        pageInfoModel.totalPages = 1;
        pageInfoModel.urlPrefix = picUrlPrefix;
        pageInfoModel.isDoc = false;

        pageInfoModel.url = picUrlPrefix;
        model.pageInfoModel = pageInfoModel;

        return model;
    }

    public LPDocumentModel(String fid, String homeworkId, String ext, String name, int width, int height, String picUrlPrefix,
                           String pptUrl, int totalPages, boolean isDoc, boolean isH5Doc, Map<String, String> remarkInfo, boolean isCloud, long size) {
        this.number = fid;
        this.ext = ext;
        this.name = name;
        // A non-empty homeworkId marks the document as homework; an empty one leaves isHomework
        // false and homeworkId null.
        if (!TextUtils.isEmpty(homeworkId)) {
            this.isHomework = true;
            this.homeworkId = homeworkId;
        }
        // isCloud is only raised here, so passing false keeps the default false.
        if (isCloud) {
            this.isCloud = true;
        }
        // A new document starts on page 0, step 0, with visible set to 1.
        LPDocExtraModel extraModel = new LPDocExtraModel();
        extraModel.page = 0;
        extraModel.step = 0;
        extraModel.visible = 1;
        this.extraModel = extraModel;
        LPDocPageInfoModel pageInfoModel = new LPDocPageInfoModel();
        pageInfoModel.width = width;
        pageInfoModel.height = height;
        pageInfoModel.totalPages = totalPages;
        pageInfoModel.urlPrefix = picUrlPrefix;
        pageInfoModel.isDoc = isDoc;
        // A .zip extension forces H5 courseware: ext ".zip" with isH5Doc false still gives isH5Doc
        // true.
        pageInfoModel.isH5Doc = isH5Doc || ext.equals(".zip");
        this.pageInfoModel = pageInfoModel;
        this.bindSource = 0;
        this.size = size;
        this.remarkInfo = remarkInfo;
        // pptUrl is assigned only when non-empty, so an empty string leaves it null.
        if (!TextUtils.isEmpty(pptUrl)) {
            this.pptUrl = pptUrl;
        }
    }

    /**
     * Page layout of the document: page count, URL prefix, doc and H5 flags, float size, page ids
     * and a direct url.
     */
    public static class LPDocPageInfoModel extends LPDataModel {

        /**
         * 总页数
         */
        @SerializedName("total_pages")
        public int totalPages;

        /**
         * URL地址
         */
        @SerializedName("url_prefix")
        public String urlPrefix;

        /**
         * 是否是文档
         */
        @SerializedName("is_doc")
        public boolean isDoc;

        /**
         * 是否是H5课件
         */
        @SerializedName("is_h5_doc")
        public boolean isH5Doc;

        /**
         * 宽
         */
        @SerializedName("width")
        public float width;
        /**
         * 高
         */
        @SerializedName("height")
        public float height;
        /**
         * 页面id列表
         */
        @SerializedName("page_ids")
        public int[] pageIds;
        /**
         * 云文档课件链接情况下,  课件的链接
         */
        @SerializedName("url")
        public String url;
    }

    /**
     * 课件FID
     */
    @SerializedName("id")
    public String id;

    /**
     * 课件ID
     */
    @SerializedName("number")
    public String number;

    /**
     * 课件名字
     */
    @SerializedName("name")
    public String name;

    /**
     * 后缀
     */
    @SerializedName("ext")
    public String ext;

    /**
     * 是否为作业，true表示当前文档为作业
     */
    @SerializedName("is_homework")
    public boolean isHomework;

    /**
     * 作业id
     */
    @SerializedName("homework_id")
    public String homeworkId;

    /**
     * 课件大小
     */
    @SerializedName("size")
    public long size;

    /**
     * ftp url path地址
     */
    @SerializedName("finder_path")
    public String finderPath;

    /**
     * 最后修改时间
     */
    @SerializedName("last_modified")
    public int lastModified;

    /**
     * bindSource
     * 0 默认
     * 1 qiniu
     */
    @SerializedName("bind_source")
    public int bindSource;

    /**
     * 回放页面列表
     */
    @SerializedName("page_list")
    public PageListItem[] pageList;

    /**
     * 页面信息
     */
    @SerializedName("page_info")
    public LPDocPageInfoModel pageInfoModel;

    /**
     * 云课件url
     */
    @SerializedName("ppt_url")
    public String pptUrl;

    /**
     * 是否可以录制
     */
    @SerializedName("enable_record")
    public int isEnableRecord;

    /**
     * 扩展信息
     */
    @SerializedName("extra")
    public LPDocExtraModel extraModel;

    /**
     * 转码信息
     */
    @SerializedName("remark_info")
    public Map<String, String> remarkInfo;

    /**
     * 课件页码ID
     */
    @SerializedName("page_id")
    public int pageId;

    /**
     * cover_url
     */
    @SerializedName("cover_url")
    public String coverUrl;

    /**
     * 资料url
     */
    public String url;

    /**
     * Width, height and url of one playback page in pageList.
     */
    public static class PageListItem {
        public int width;
        public int height;
        public String url;
    }

    @Override
    public boolean equals(Object obj) {
        // Two models are equal when their number strings match, whatever their other fields hold,
        // so lookups and removals in collections match on number alone.
        return obj instanceof LPDocumentModel && ((LPDocumentModel) obj).number.equals(this.number);
    }

    @Override
    public int hashCode() {
        // A null number hashes to 0; otherwise the string hash is used, which keeps hashing
        // consistent with equals comparing number.
        return number == null ? 0 : number.hashCode();
    }

    @Override
    public String getDocId() {
        // Returns the id field, not the number field that equals uses.
        return id;
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Overwrites both homework fields and returns this; unlike the constructor, it sets isHomework
     * even when homeworkId is empty.
     */
    public LPDocumentModel buildHomework(boolean isHomework, String homeworkId) {
        this.isHomework = isHomework;
        this.homeworkId = homeworkId;
        return this;
    }

    public LPDocumentModel buildCloudFile(boolean isCloud) {
        // Sets isCloud either way and returns this for chaining.
        this.isCloud = isCloud;
        return this;
    }

    /**
     * 云文档
     */
    @SerializedName("is_cloud")
    public boolean isCloud;
}
