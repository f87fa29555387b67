/*
 * Units a server metric value can carry. The constants hold no fields, so they are told apart only
 * by name and declaration order.
 */
package com.talrazo.plus.server.util.enums;

public enum ServerMetricUnit {
	NONE, 		 //no unit defined for value
	COUNT,		 //a count value set ex. 20
	BYTES,		 //a byte value set ex. storage, memory
	KB,			 //Kilo Bytes limit
	MB,			 //Mega Bytes limit 
	BYTES_PER_SEC,	//Bytes earned per second 
	KILO_BYTES_PER_SEC,		//KiloBytes earned per second ex. memory
	KILO_BITS_PER_SEC,		
	PERCENTAGE, 		//a "true" percentage value ex 20.0 equals to 20% usage percent
	UNIX_TIME, 			//Information related time frame
	COUNT_PER_SEC,
	MILLISECONDS,
	SECONDS,
	PACKETS,	// Represents 1 packet
	LOAD // Measure of jobs in CPU run queue
}
