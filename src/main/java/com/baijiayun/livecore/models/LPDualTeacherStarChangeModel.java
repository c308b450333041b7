package com.baijiayun.livecore.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 双师小黄星状态变更 (broadcast user_star_change): which operation, on which user.
 */
public class LPDualTeacherStarChangeModel extends LPDataModel {

    @SerializedName("interface_type")
    public String interfaceType;
    @SerializedName("user_number")
    public String userNumber;

    public LPDualTeacherStarChangeModel(String interfaceType, String userNumber) {
        this.interfaceType = interfaceType;
        this.userNumber = userNumber;
    }

    /**
     * Operation types, each sent as its type string: a star added to or taken from a user. The
     * partner configuration lists the ones a room supports (not_star_student_interface_type).
     */
    public enum InterfaceType {
        INCREASE("increase"), DECREASE("decrease");

        private final String type;

        InterfaceType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * The constant whose type string equals type, or null when there is none.
         */
        public static InterfaceType from(String type) {
            for (InterfaceType interfaceType : values()) {
                if (TextUtils.equals(interfaceType.type, type)) {
                    return interfaceType;
                }
            }
            return null;
        }
    }
}
