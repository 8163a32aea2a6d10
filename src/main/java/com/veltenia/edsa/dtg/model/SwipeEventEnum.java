/*
 * Four swipe directions, used as the steps of the debug trigger sequence.
 */
package com.veltenia.edsa.dtg.model;

public enum SwipeEventEnum
{
	UP,
	DOWN,
	LEFT,
	RIGHT
}
