/*
 * Declares four constant identifiers; the enum attaches no behaviour to them.
 */
package com.torvibex.exfiles;

public enum  ExfActivityId 
{
    EXF_DOWNLOAD_MAIN,	
	EXF_STATUS_BAR_ONGOING_EVENT_PROGRESS_BAR,	
	EXF_SELECT_ACTIVITY,
	BIDI_DIALOG
}
