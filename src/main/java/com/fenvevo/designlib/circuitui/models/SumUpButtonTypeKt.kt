package com.fenvevo.designlib.circuitui.models

fun getButtonTypeFromIndex(index: Int): SumUpButtonType {
	// Any index outside 0..2, including negatives, falls back to PRIMARY instead of throwing.
	return when (index) {
		0 -> SumUpButtonType.PRIMARY
		1 -> SumUpButtonType.SECONDARY
		2 -> SumUpButtonType.TERTIARY
		else -> SumUpButtonType.PRIMARY
	}
}
