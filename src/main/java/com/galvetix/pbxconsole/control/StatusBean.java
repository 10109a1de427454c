/*
 * Holds the display state of one extension as bean properties: extension, status text, the other
 * party, parked and DND flags, and an int vmail value. Each setter stores its value as given, null
 * included, with no checks and no change events. The constructor has no access modifier, so only
 * classes in this package can create instances directly.
 */
package com.galvetix.pbxconsole.control;

/************************************************************************
* ステータス表示用Bean
* 
* 各Beanは、
* (1)Serializableインタフェースが実装されていること。
* (2)引数のないコンストラクタがあること。
* が要件となる。
*
*********************************************************************************************************************************/
public class StatusBean implements java.io.Serializable {
  
  /**
   * Starts as an empty string, not null, so getExtension returns "" until setExtension is called.
   */
  private String extension = "";
  
  /**
   * Reads "Unknown" until a status is set.
   */
  private String status = "Unknown";
  
  /**
   *内線の相手などが該当
   */
  private String otherTalker = "";
  
  /**
   * Both flags start false and change only through their setters.
   */
  private boolean parked = false;
  
  private boolean dnd = false;
  
  /**
   * Starts at 0; setVmail accepts any int, negatives included.
   */
  private int vmail = 0;

  /************************************************************************
   * コンストラクタ
   *********************************************************************************************************************************/
  StatusBean() {}

  /************************************************************************
   * Property "extension"
   *********************************************************************************************************************************/
  public String getExtension() {
    // Returns the stored reference, so a null passed to setExtension comes back as null.
    return this.extension;
  }
  public void setExtension(String extension) {
    this.extension = extension;
  }

  /************************************************************************
   * Property "status"
   *********************************************************************************************************************************/
  public String getStatus() {
    return this.status;
  }
  public void setStatus(String status) {
    this.status = status;
  }

  /************************************************************************
   * Property "otherTalker"
   *********************************************************************************************************************************/
  public String getOtherTalker() {
    return this.otherTalker;
  }
  public void setOtherTalker(String otherTalker) {
    this.otherTalker = otherTalker;
  }

  /************************************************************************
   * Property "parked"
   *********************************************************************************************************************************/
  public boolean getParked() {
    return this.parked;
  }
  public void setParked(boolean parked) {
    this.parked = parked;
  }

  /************************************************************************
   * Property "dnd"
   *********************************************************************************************************************************/
  public boolean getDnd() {
    return this.dnd;
  }

  public void setDnd(boolean dnd) {
    this.dnd = dnd;
  }

  /************************************************************************
   * Property "vmail"
   *********************************************************************************************************************************/
  public int getVmail() {
    return this.vmail;
  }
  public void setVmail(int vmail) {
    this.vmail = vmail;
  }

}
