/*
 * Contract for writing one named value under root as an Item in the Name, Value and Data layout.
 */
package com.quatedex.node.adapter.template;

import org.dom4j.Element;

/**
 * Item模板
 * 
 */
public interface ItemTemplate<V> {

    void render(Element root, String key, V value);
}
