package com.elbefen.tools.epochStats;

//State of workflow  and appropriate recorder mode
enum STATES {
    /**
     * hit() stops only in IDLE. addSample() records only in the two COMPILING states.
     */
    INITIAL,		//state in which new session starts
    IDLE,			//state in which session finished and now idle
    COMPILING_BASELINE_STATS,  //state in which session base line is compiling
    COMPILING_EPOCH_STATS,     //state in which regular epoch statistics compiling
    SESSION_ENDED				//State of session end
}
