/*
 * Tests whether two axis-aligned squares, each given by its top-left corner and side length,
 * cross. It checks each horizontal edge of one square against each vertical edge of the other.
 */
package com.zaltaria.tytx.data;

import android.graphics.Point;

/**
 * Description: 提供两矩形交叉的算法
 * 
 */
public class Algorithm {
	// 检测两个正方形是否交叉 Point定义左上角坐标 nSide、nSpace为边长
	public static boolean checkIsCross(Point p1, int nSide, Point p2, int nSpace) {
		return Algorithm.checkIsCross(p1.x, p1.y, nSide, p2.x, p2.y, nSpace);
	}

	// 检测两个正方形是否交叉 (p1_x, p1_y)、(p2_x, p2_y)为左上角坐标 nSide、nSpace为边长
	public static boolean checkIsCross(int p1_x, int p1_y, int nSide,
			int p2_x, int p2_y, int nSpace) {
		// There are eight edge pairs. For example, squares at (0,0) and (5,5), both with side 10,
		// cross because the second square's top edge at y 5 meets the first square's right edge at
		// x 10.
		if (Algorithm.check(p1_x, p1_y, p1_x + nSide, p1_y, p2_x, p2_y,
				p2_x, p2_y + nSpace)
				|| Algorithm.check(p1_x, p1_y, p1_x + nSide, p1_y, p2_x
						+ nSpace, p2_y, p2_x + nSpace, p2_y + nSpace)
				|| Algorithm.check(p1_x, p1_y + nSide, p1_x + nSide, p1_y
						+ nSide, p2_x, p2_y, p2_x, p2_y + nSpace)
				|| Algorithm.check(p1_x, p1_y + nSide, p1_x + nSide, p1_y
						+ nSide, p2_x + nSpace, p2_y, p2_x + nSpace, p2_y
						+ nSpace)
				|| Algorithm.check(p2_x, p2_y, p2_x + nSpace, p2_y, p1_x,
						p1_y, p1_x, p1_y + nSide)
				|| Algorithm.check(p2_x, p2_y, p2_x + nSpace, p2_y, p1_x
						+ nSide, p1_y, p1_x + nSide, p1_y + nSide)
				|| Algorithm.check(p2_x, p2_y + nSpace, p2_x + nSpace, p2_y
						+ nSpace, p1_x, p1_y, p1_x, p1_y + nSide)
				|| Algorithm.check(p2_x, p2_y + nSpace, p2_x + nSpace, p2_y
						+ nSpace, p1_x + nSide, p1_y, p1_x + nSide, p1_y
						+ nSide))
			return true;
		return false;
	}

	// 检测水平线段a与竖直线段b是否相交
	public static boolean check(int a1_x, int a1_y, int a2_x, int a2_y,
			int b1_x, int b1_y, int b2_x, int b2_y) {
		// The bounds are inclusive, so touching edges count. The check assumes a runs left to
		// right and b runs top to bottom.
		if (b1_x >= a1_x && b1_x <= a2_x && a2_y >= b1_y && a2_y <= b2_y) {
			return true;
		}
		return false;
	}
}
