/*
 * Holds the last text and the last image for one side of the clipboard. Each setter records which
 * kind came last and leaves the other value in place, so getLastDataType tells which value is
 * current.
 */
package common;

import java.awt.Image;

public class ClipboardData {
	private ClipboardMonitor.DataType lastDataType = ClipboardMonitor.DataType.UNKNOWN;
	private String textData;
	private Image imageData;
	
	public ClipboardMonitor.DataType getLastDataType() {
		return lastDataType;
	}
	
	public String getTextData() {
		return textData;
	}
	
	public Image getImageData() {
		return imageData;
	}
	
	public void setTextData(String str) {
		this.lastDataType = ClipboardMonitor.DataType.TEXT;
		this.textData = str;
	}
	
	public void setImageData(Image image) {
		this.lastDataType = ClipboardMonitor.DataType.IMAGE;
		this.imageData = image;
	}
	
}
