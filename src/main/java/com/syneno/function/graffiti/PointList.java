/*
 * Collects one stroke's points in insertion order and reads them back by index.
 */
package com.syneno.function.graffiti;

import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

/**
 * 笔画坐标链表
 */
public class PointList {

	private List<PointF> points = new LinkedList<>();

	/**
	 * An index below 0 or at or past size() yields a fresh (0, 0) point instead of throwing.
	 */
	public PointF getPoint(int index){
		if(index < points.size() && index >= 0) {
			return points.get(index);
		}
		return new PointF(0, 0);
	}

	public void clear() {
		points.clear();
	}

	public int size() {
		return points.size();
	}
	
	public void add(PointF p){
		points.add(p);
	}
}
