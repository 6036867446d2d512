package com.zaltaria.tytx.service;

import java.util.Comparator;

/**
 * Orders fix accuracies ascending (best first).
 */
public class SortAccurary implements Comparator<Integer> {
	@Override
	public int compare(Integer a, Integer b) {
		// Natural Integer order, so the smallest (best) accuracy comes first.
		return a.compareTo(b);
	}
}
