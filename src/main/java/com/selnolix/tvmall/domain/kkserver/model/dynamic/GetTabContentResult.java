/*
 * Tab list response; unlike most results it has no ret block.
 */
package com.selnolix.tvmall.domain.kkserver.model.dynamic;

import java.util.List;

public class GetTabContentResult {
    public List<TabData> tabs = null;
    public boolean isFromFile = false;
}
