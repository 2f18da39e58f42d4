/*
 * Holds three SlotInfoStruct entries, all created up front so none is null.
 */
package com.calreza.Sneezies;

public class ContinueInfoStruct 
{
	SlotInfoStruct slots[];
	ContinueInfoStruct()
	{
		slots = new SlotInfoStruct[3];
		slots[0] = new SlotInfoStruct();
		slots[1] = new SlotInfoStruct();
		slots[2] = new SlotInfoStruct();
	}
}
