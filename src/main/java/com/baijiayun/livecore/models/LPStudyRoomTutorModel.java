/*
 * Tutoring link between two users, with its id read from tutor_id or id, the from and to users,
 * and a state code.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class LPStudyRoomTutorModel extends LPDataModel {
  @SerializedName(value = "tutor_id", alternate = "id")
  public String tutorId;
  public String from;
  public String to;
  @SerializedName("tutor_state")
  public int tutorState;


  /**
   * Only tutorId decides equality, matching hashCode, so sets and maps treat two entries with the
   * same id as one even when their state differs.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    LPStudyRoomTutorModel that = (LPStudyRoomTutorModel) o;
    return tutorId.equals(that.tutorId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(tutorId);
  }
}
