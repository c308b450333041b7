/*
 * Converts between JSON and model objects through one shared Gson instance, built at class load
 * with custom adapters for booleans, integers, dates, several constant enums and two result types.
 * Callers use the static helpers, which pass strings or JsonObject trees to that instance, or
 * build trees by serialising an object to text and reparsing it. Most enum adapters write a
 * constant as the int or string its getter returns. They read it back by scanning values() and
 * return null when nothing matches. The nested adapters hold no state, so the one registered
 * instance of each serves every conversion.
 */
package com.baijiayun.livecore.utils;

import android.util.Log;

import com.baijiayun.livecore.JsonConverter;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class LPJsonUtils {
  private static final String TAG = "LPJsonUtils";
  /**
   * Assigned once in the static block below. Every helper and LPShortResultTypeAdapter read this
   * instance, so the adapters registered there apply to all of them.
   */
  public static Gson gson;

  static {
    GsonBuilder gsonBuilder = new GsonBuilder();
    // Lets NaN and infinite float or double values be written as NaN or Infinity instead of making
    // toJson throw.
    gsonBuilder.serializeSpecialFloatingPointValues();
    // Primitive and boxed classes are registered separately because Gson looks up adapters by
    // exact type; registering only Boolean.class would leave boolean fields on Gson's default
    // handling.
    gsonBuilder.registerTypeAdapter(boolean.class, new BooleanAdapter());
    gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanAdapter());
    gsonBuilder.registerTypeAdapter(int.class, new IntegerAdapter());
    gsonBuilder.registerTypeAdapter(Integer.class, new IntegerAdapter());
    gsonBuilder.registerTypeAdapter(LPConstants.LPEndType.class, new LPEndTypeAdapter());
    gsonBuilder.registerTypeAdapter(LPConstants.LPSpeakState.class, new LPSpeakStateAdapter());
    gsonBuilder.registerTypeAdapter(LPConstants.LPUserState.class, new LPUserStateAdapter());
    gsonBuilder.registerTypeAdapter(LPConstants.LPUserType.class, new LPUserTypeAdapter());
    gsonBuilder.registerTypeAdapter(LPConstants.LPRoomType.class, new LPRoomTypeAdapter());
    gsonBuilder.registerTypeAdapter(LPConstants.LPMediaType.class, new LPMediaTypeAdapter());
    gsonBuilder.registerTypeAdapter(LPConstants.LPLinkType.class, new LPLinkTypeAdapter());
    gsonBuilder.registerTypeAdapter(LPShortResult.class, new LPJsonUtils.LPShortResultAdapter());
    gsonBuilder.registerTypeAdapter(Date.class, new LPJsonUtils.DateAdapter());
    gsonBuilder.registerTypeAdapter(LPConstants.LPGiftType.class, new LPGiftTypeAdapter());

    gsonBuilder.registerTypeAdapter(LPConstants.VideoDefinition.class, new LPVideoDefinitionTypeAdapter());

    gsonBuilder.registerTypeAdapter(LPConstants.MediaSource.class, new LPMediaSourceTypeAdapter());
    gsonBuilder.registerTypeAdapter(LPEnterRoomNative.LPPacketLossRate.class, new LPPartnerConfigTypeAdapter());
    gsonBuilder.registerTypeAdapter(LPConstants.LPDualTeacherInteractionEffect.class, new LPDualTeacherInteractionEffectAdapter());

    // Built after every registration because the Gson instance is fixed by create(); an adapter
    // added to the builder afterwards would not reach it.
    LPJsonUtils.gson = gsonBuilder.create();
  }

  /**
   * Shared tree parser used by the toJsonObject and toJsonArray helpers.
   */
  public static final JsonParser jsonParser = new JsonParser();

  /**
   * Returns null without parsing when either argument is null. Malformed text is logged in full
   * and the same exception is rethrown, so callers still see the failure.
   */
  public static <T> T parseString(String json, Type typeOfT) {
    T t = null;
    if (json != null && typeOfT != null) {
      try {
        t = gson.fromJson(json, typeOfT);
      } catch (JsonSyntaxException e) {
        Log.e(TAG, "catch exception when format json str:" + json);
        throw e;
      }
    }
    return t;
  }

  /**
   * A null object becomes the empty string rather than the text null.
   */
  public static String toString(Object object) {
    return object == null ? "" : gson.toJson(object);
  }

  public static <T> T parseJsonObject(JsonObject json, Class<T> classOfT) {
    return gson.fromJson(json, classOfT);
  }


  /**
   * Unlike the Type overload, this one has no null check or logging and goes straight to Gson.
   */
  public static <T> T parseString(String json, Class<T> classOfT) {
    return gson.fromJson(json, classOfT);
  }

  /**
   * Builds a tree by serialising through the custom adapters and reparsing the text, so enums
   * appear as their codes and dates as seconds. getAsJsonObject throws if the object serialises to
   * anything other than a JSON object, such as an array or a number.
   */
  public static JsonObject toJsonObject(Object object) {
    return jsonParser.parse(toString(object)).getAsJsonObject();
  }

  /**
   * Same round trip as toJsonObject, but the serialised form must be a JSON array, as a List or an
   * array object gives.
   */
  public static JsonArray toJsonArray(Object object) {
    return jsonParser.parse(toString(object)).getAsJsonArray();
  }

  /**
   * Parses raw text directly; the top level must be a JSON object or getAsJsonObject throws.
   */
  public static JsonObject toJsonObject(String json) {
    return jsonParser.parse(json).getAsJsonObject();
  }

  public static class LPDualTeacherInteractionEffectAdapter implements JsonDeserializer<LPConstants.LPDualTeacherInteractionEffect>, JsonSerializer<LPConstants.LPDualTeacherInteractionEffect> {
    public LPDualTeacherInteractionEffectAdapter() {
    }

    /**
     * Compares the element's string form with each constant's effect name in declaration order.
     * The first equal name wins, and an unknown name yields null rather than an exception.
     */
    public LPConstants.LPDualTeacherInteractionEffect deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      LPConstants.LPDualTeacherInteractionEffect effects[] = LPConstants.LPDualTeacherInteractionEffect.values();
      int length = effects.length;
      for (int i = 0; i < length; ++i) {
        LPConstants.LPDualTeacherInteractionEffect effect = effects[i];
        if (json.getAsString().equals(effect.getEffectName()))
          return effect;
      }
      return null;
    }

    @Override
    public JsonElement serialize(final LPConstants.LPDualTeacherInteractionEffect src, final Type typeOfSrc, final JsonSerializationContext context) {
      return new JsonPrimitive(src.getEffectName());
    }
  }

  /**
   * MediaSource is written as the int from getSourceType; reading compares that int with each
   * constant and returns null when none matches.
   */
  public static class LPMediaSourceTypeAdapter implements JsonDeserializer<LPConstants.MediaSource>, JsonSerializer<LPConstants.MediaSource> {
    public LPConstants.MediaSource deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      LPConstants.MediaSource mediaSource[] = LPConstants.MediaSource.values();
      int length = mediaSource.length;
      for (int i = 0; i < length; i++) {
        LPConstants.MediaSource media = mediaSource[i];
        if (media.getSourceType() == json.getAsInt())
          return media;
      }
      return null;
    }

    @Override
    public JsonElement serialize(final LPConstants.MediaSource src, final Type typeOfSrc, final JsonSerializationContext context) {
      return new JsonPrimitive(src.getSourceType());
    }
  }

  /**
   * VideoDefinition round-trips through the string from getType. Matching uses equals, so it is
   * exact and case-sensitive, and a differently cased value yields null.
   */
  public static class LPVideoDefinitionTypeAdapter implements JsonDeserializer<LPConstants.VideoDefinition>, JsonSerializer<LPConstants.VideoDefinition> {
    public LPConstants.VideoDefinition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      LPConstants.VideoDefinition videos[] = LPConstants.VideoDefinition.values();
      int length = videos.length;
      for (int i = 0; i < length; i++) {
        LPConstants.VideoDefinition video = videos[i];
        if (video.getType().equals(json.getAsString()))
          return video;
      }
      return null;
    }

    @Override
    public JsonElement serialize(final LPConstants.VideoDefinition src, final Type typeOfSrc, final JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * LPMediaType and the int-coded adapters after it share one pattern: serialise to getType(), and
   * deserialise by scanning values() for an equal int, returning null for an unknown code. For
   * example, if a constant's getType() returns 2, the JSON number 2 reads back as that constant.
   */
  public static class LPMediaTypeAdapter implements JsonDeserializer<LPConstants.LPMediaType>, JsonSerializer<LPConstants.LPMediaType> {
    public LPConstants.LPMediaType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      LPConstants.LPMediaType mediaTypes[] = LPConstants.LPMediaType.values();
      int length = mediaTypes.length;
      for (int i = 0; i < length; i++) {
        LPConstants.LPMediaType mediaType = mediaTypes[i];
        // json.getAsInt() runs on every pass. A JSON string holding digits also matches because
        // Gson parses it, while a non-numeric string throws NumberFormatException out of
        // deserialize.
        if (json.getAsInt() == mediaType.getType())
          return mediaType;
      }
      return null;
    }

    @Override
    public JsonElement serialize(final LPConstants.LPMediaType src, final Type typeOfSrc, final JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Same int-code scan as LPMediaTypeAdapter, applied to LPLinkType.
   */
  public static class LPLinkTypeAdapter implements JsonDeserializer<LPConstants.LPLinkType>, JsonSerializer<LPConstants.LPLinkType> {
    public LPConstants.LPLinkType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      LPConstants.LPLinkType linkTypes[] = LPConstants.LPLinkType.values();
      int length = linkTypes.length;
      for (int i = 0; i < length; i++) {
        LPConstants.LPLinkType linkType = linkTypes[i];
        if (json.getAsInt() == linkType.getType())
          return linkType;
      }
      return null;
    }

    @Override
    public JsonElement serialize(final LPConstants.LPLinkType src, final Type typeOfSrc, final JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Same int-code scan, applied to LPRoomType.
   */
  public static class LPRoomTypeAdapter implements JsonDeserializer<LPConstants.LPRoomType>, JsonSerializer<LPConstants.LPRoomType> {
    public LPConstants.LPRoomType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      LPConstants.LPRoomType roomTypes[] = LPConstants.LPRoomType.values();
      int length = roomTypes.length;
      for (int i = 0; i < length; i++) {
        LPConstants.LPRoomType roomType = roomTypes[i];
        if (json.getAsInt() == roomType.getType())
          return roomType;
      }
      return null;
    }

    @Override
    public JsonElement serialize(final LPConstants.LPRoomType src, final Type typeOfSrc, final JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Same int-code scan, applied to LPUserType.
   */
  public static class LPUserTypeAdapter implements JsonDeserializer<LPConstants.LPUserType>, JsonSerializer<LPConstants.LPUserType> {
    public LPConstants.LPUserType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      LPConstants.LPUserType userTypes[] = LPConstants.LPUserType.values();
      int length = userTypes.length;
      for (int i = 0; i < length; i++) {
        LPConstants.LPUserType userType = userTypes[i];
        if (json.getAsInt() == userType.getType())
          return userType;
      }
      return null;
    }

    @Override
    public JsonElement serialize(final LPConstants.LPUserType src, final Type typeOfSrc, final JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  public static class LPUserStateAdapter implements JsonDeserializer<LPConstants.LPUserState>, JsonSerializer<LPConstants.LPUserState> {
    public LPConstants.LPUserState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      LPConstants.LPUserState userStates[] = LPConstants.LPUserState.values();
      int length = userStates.length;

      for (int i = 0; i < length; ++i) {
        LPConstants.LPUserState userState = userStates[i];
        // If several constants share one code, the loop returns the earliest declared one.
        if (json.getAsInt() == userState.getType()) {
          return userState;
        }
      }

      return null;
    }

    @Override
    public JsonElement serialize(final LPConstants.LPUserState src, final Type typeOfSrc, final JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Same int-code scan, applied to LPSpeakState.
   */
  public static class LPSpeakStateAdapter implements JsonDeserializer<LPConstants.LPSpeakState>, JsonSerializer<LPConstants.LPSpeakState> {
    public LPConstants.LPSpeakState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      LPConstants.LPSpeakState speakingStates[] = LPConstants.LPSpeakState.values();
      int length = speakingStates.length;

      for (int i = 0; i < length; ++i) {
        LPConstants.LPSpeakState speakingState = speakingStates[i];
        if (json.getAsInt() == speakingState.getType()) {
          return speakingState;
        }
      }

      return null;
    }

    @Override
    public JsonElement serialize(final LPConstants.LPSpeakState src, final Type typeOfSrc, final JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Stores dates as whole seconds since the epoch instead of Gson's default formatted text.
   */
  public static class DateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      // Seconds are scaled to milliseconds, so 2 becomes 2000 ms.
      return new Date(json.getAsLong() * 1000L);
    }

    @Override
    public JsonElement serialize(final Date src, final Type typeOfSrc, final JsonSerializationContext context) {
      // Integer division drops the sub-second part, and the value written is in seconds. For
      // example, 1500 ms is written as 1, which reads back as 1000 ms, so a round trip loses
      // milliseconds.
      long timeInMilis = src.getTime() / 1000L;
      return new JsonPrimitive(timeInMilis);
    }
  }

  /**
   * Unlike the other enum adapters, reading delegates the code lookup to LPEndType.from, so
   * unknown codes are handled there.
   */
  public static class LPEndTypeAdapter implements JsonDeserializer<LPConstants.LPEndType>, JsonSerializer<LPConstants.LPEndType> {
    @Override
    public LPConstants.LPEndType deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
      return LPConstants.LPEndType.from(json.getAsInt());
    }

    @Override
    public JsonElement serialize(final LPConstants.LPEndType src, final Type typeOfSrc, final JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Same int-code scan, applied to LPGiftType.
   */
  public static class LPGiftTypeAdapter implements JsonDeserializer<LPConstants.LPGiftType>, JsonSerializer<LPConstants.LPGiftType> {
    public LPConstants.LPGiftType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      LPConstants.LPGiftType giftTypes[] = LPConstants.LPGiftType.values();
      int length = giftTypes.length;
      for (int i = 0; i < length; i++) {
        LPConstants.LPGiftType giftType = giftTypes[i];
        if (json.getAsInt() == giftType.getType())
          return giftType;
      }
      return null;
    }

    @Override
    public JsonElement serialize(final LPConstants.LPGiftType src, final Type typeOfSrc, final JsonSerializationContext context) {
      return new JsonPrimitive(src.getType());
    }
  }

  /**
   * Only reading is customised; writing an LPShortResult falls back to Gson's reflective
   * serialisation of its fields.
   */
  public static class LPShortResultAdapter implements JsonDeserializer<LPShortResult> {
    @Override
    public LPShortResult deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
      // Expects an object with code, msg and data keys. If code or msg is absent, get returns null
      // and the following getAs call throws NullPointerException. A non-object element makes
      // getAsJsonObject throw.
      final JsonObject jsonObject = json.getAsJsonObject();
      final LPShortResult shortResult = new LPShortResult();
      shortResult.errNo = jsonObject.get("code").getAsInt();
      shortResult.message = jsonObject.get("msg").getAsString();
      // data is kept as an unparsed JsonElement so the caller can convert it later into whatever
      // model the response holds.
      shortResult.data = jsonObject.get("data");
      return shortResult;
    }
  }

  public static class IntegerAdapter implements JsonDeserializer<Integer> {
    public IntegerAdapter() {
    }

    /**
     * Tries a number first, then a boolean as 1 or 0, and otherwise falls back to 0 after printing
     * the stack trace. For example, 5 gives 5 and true gives 1. The string "abc" fails getAsInt,
     * then getAsBoolean reads it as false, giving 0. An object or array fails both reads and also
     * gives 0.
     */
    public Integer deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
      try {
        return jsonElement.getAsInt();
      } catch (Exception e) {
        try {
          boolean asBoolean = jsonElement.getAsBoolean();
          return Integer.valueOf(asBoolean ? 1 : 0);
        } catch (Exception ex) {
          ex.printStackTrace();
          return 0;
        }
      }
    }
  }

  public static class BooleanAdapter implements JsonDeserializer<Boolean> {
    public BooleanAdapter() {
    }

    /**
     * A JSON boolean is returned as it is. Any other primitive is read as a number and counts as
     * true when non-zero, so 1 and "2" give true and 0 gives false. Objects, arrays and
     * non-numeric strings make a call throw, and the catch turns them into false.
     */
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      try {
        JsonPrimitive prim = json.getAsJsonPrimitive();
        return prim.isBoolean() ? json.getAsBoolean() : prim.getAsInt() != 0;
      } catch (Exception e) {
        return false;
      }
    }
  }


  /**
   * Exposes the shared gson through the JsonConverter interface, so conversions made through that
   * interface get the same custom adapters. It is not itself registered with the builder above.
   */
  public static class LPShortResultTypeAdapter implements JsonConverter {
    @Override
    public <T> T jsonStringToModel(final Class<T> clazz, final String jsonString) {
      return gson.fromJson(jsonString, clazz);
    }

    @Override
    public String modelToJsonString(final Object object) {
      return LPJsonUtils.gson.toJson(object);
    }
  }

  public static class LPPartnerConfigTypeAdapter implements JsonDeserializer<LPEnterRoomNative.LPPacketLossRate> {
    public LPEnterRoomNative.LPPacketLossRate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
      // An array becomes a list of its ints in order, so [1,2,3] gives [1, 2, 3], and an array
      // element that is not a number throws from getAsInt. Any other element, such as an object or
      // a number, gives a list of five zeros.
      if (json.isJsonArray()) {
        LPEnterRoomNative.LPPacketLossRate packetLossRate = new LPEnterRoomNative.LPPacketLossRate();
        ArrayList<Integer> list = new ArrayList<>();

        for (JsonElement element : json.getAsJsonArray()) {
          list.add(element.getAsInt());
        }
        packetLossRate.packetLossRateLevel = list;
        return packetLossRate;
      } else {
        LPEnterRoomNative.LPPacketLossRate packetLossRate = new LPEnterRoomNative.LPPacketLossRate();
        // Copied into an ArrayList because Arrays.asList has a fixed size; the copy can grow or
        // shrink like the array branch's list.
        ArrayList<Integer> list = new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0));
        packetLossRate.packetLossRateLevel = list;
        return packetLossRate;
      }
    }
  }
}
