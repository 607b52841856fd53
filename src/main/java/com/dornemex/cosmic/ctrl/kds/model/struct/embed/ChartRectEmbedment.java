/*
 * Holds which library a chart uses and a cached image of its last drawing. Changing the library
 * drops that image, and destory frees it.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed;

import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedObject;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.echarts.ChartFrameWorkType;

import java.awt.image.BufferedImage;

/**
 * A chart placed in a rectangle of a sheet, drawn with one chart library; the picture it was drawn
 * to is kept until {@link #destory()}.
 */
public class ChartRectEmbedment extends EmbedObject {

	private ChartFrameWorkType frameWorkType;

	private BufferedImage picture;

	public ChartRectEmbedment(String name, ChartFrameWorkType frameWorkType) {
		super(name);
		this.frameWorkType = frameWorkType;
	}

	public ChartFrameWorkType getFrameWorkType() {
		return frameWorkType;
	}

	public void setFrameWorkType(ChartFrameWorkType frameWorkType) {
		this.frameWorkType = frameWorkType;
		// The cached picture was drawn with the previous library, so it is dropped. Unlike in
		// destory, it is not flushed here.
		picture = null;
	}

	/**
	 * The picture the chart was last drawn to, or null.
	 */
	public BufferedImage getPicture() {
		return picture;
	}

	public void setPicture(BufferedImage picture) {
		this.picture = picture;
	}

	/**
	 * Frees the drawn picture.
	 */
	public void destory() {
		// A second call finds null and does nothing; flush frees the image's resources before the
		// reference is dropped.
		if (picture != null) {
			picture.flush();
			picture = null;
		}
	}
}
