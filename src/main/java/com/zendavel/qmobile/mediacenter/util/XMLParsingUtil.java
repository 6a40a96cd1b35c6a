/*
 * Gives the app's screens a way to read one element's text from a parsed XML node list; it adds no
 * logic of its own.
 */
package com.zendavel.qmobile.mediacenter.util;

import com.zendavel.common.qtshttpapi.multimediastation.ResultController;

import org.w3c.dom.NodeList;

/**
 * Reads values out of DOM replies.
 */
public class XMLParsingUtil {

	/**
	 * The trimmed text of the node in nodeList named nodeName; the last such node with text wins.
	 * Never null: "" when no node has that name or the node has no text. The reading itself is
	 * ResultController's.
	 */
	public static String getNodeValuebyName(NodeList nodeList, String nodeName) {
		return ResultController.getNodeValuebyName(nodeList, nodeName);
	}

}
