/*
 * Adds no behaviour: the constructor hands kindid, classname and prop to RouteAttribute, and every
 * routing hook is inherited unchanged.
 */
package com.galvetix.pbx.fw.route.plugin;

import com.galvetix.pbx.fw.route.RouteAttribute;

import java.util.Properties;

/**
 * SBM 用 Route 拡張処理
 *
 */

public class RouteAttributeSBM extends RouteAttribute {
  
  // ============================================================================
  // コンストラクタ
  // ============================================================================
  public RouteAttributeSBM(String kindid, String classname, Properties prop) {
    super(kindid, classname, prop);
  }
}
