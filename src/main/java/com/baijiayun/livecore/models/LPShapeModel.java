/*
 * Describes one drawn shape: its kind, owner, fill and stroke styles, position, point data, text
 * attributes, size, line style and rotation. Coordinates, sizes and line widths are held as
 * strings, while the two alphas and the ratio are boxed Floats that stay null when not set.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;

public class LPShapeModel extends LPDataModel {


  public int index;
  public String number;
  public String id;
  public String userName;
  public String userNumber;
  public LPConstants.ShapeType name;
  public int isEnd;
  public String fillStyle; // 填充颜色
  public Float fillAlpha;  // 填充alpha
  public int encodeType;
  public String strokeStyle; // 描边颜色
  public Float strokeAlpha;  // 描边alpha

  public String x;      // x坐标
  public String y;      // y坐标
  public String points;
  public boolean smooth;  // 是否平滑

  public float maxWidth;
  public String url;

  // TEXT属性
  public String fontSize;
  public String fontFamily;
  public boolean fontWeight;
  public boolean fontItalic;
  public String text;
  public String textBaseline;
  public String textAlign;

  public Float ratio;
  public int dashType;

  public String thickness;
  public String endY;
  public String endX;
  public boolean autoClosePath;
  public String width;
  public String height;
  public String lineWidth;

  public float rotate;

  public LPShapeModel() {

  }

  /**
   * A single point whose coordinates are kept as strings, like the shape's own x and y.
   */
  public static class ShapePoint {
    public String x;
    public String y;

    public ShapePoint(String x, String y) {
      this.x = x;
      this.y = y;
    }
  }

}
