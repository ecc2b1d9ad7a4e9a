/*
 * Fixed integer codes that say which field a frame's round-robin slot carries, plus a lookup that
 * turns a code back into its constant's name as text. TpsProtocol reads a slot's index with
 * getRR_Index and switches on these codes to send the slot's data word to flag checks, channels or
 * accelerometer decoding. The codes run from 1 to 29 with no gaps.
 */
package com.elbefen.parser;

//
// These are the defines for the indexes into the decoded packet
// in the round-robin exchange.
//
public class TpsRoundRobinSchedulerFields {

    public final static int TPS_RR_INDEX_NFR = 1;

    /**
     * SC and RAW_SC (13) share one case in TpsProtocol: both are decrypted, clamped to the maximum
     * count and sent as the skin conductance channel. TEMP and RAW_TEMP (14) likewise share the
     * temperature case, which also completes the packet.
     */
    public final static int TPS_RR_INDEX_SC = 2;
    public final static int TPS_RR_INDEX_TEMP = 3;

    /**
     * In normal parser state, this slot's data is tested against the lock-down flag mask.
     */
    public static final int TPS_RR_INDEX_APP_FLAGS = 4;

    public final static int TPS_RR_INDEX_REV = 5;
    public final static int TPS_RR_INDEX_PROT = 6;

    public static final int TPS_RR_INDEX_CONFIG = 7;


    public final static int TPS_RR_INDEX_FRAME_COUNT = 8;

    public final static int TPS_RR_INDEX_ENC_INDEX = 9;

    public final static int TPS_RR_INDEX_ENC_SEED1 = 10;
    /**
     * In normal parser state, a frame whose slot is ENC_SEED2 counts as the end of a packet.
     */
    public final static int TPS_RR_INDEX_ENC_SEED2 = 11;

    public final static int TPS_RR_INDEX_EMPTY = 12;
    public final static int TPS_RR_INDEX_RAW_SC = 13;
    public final static int TPS_RR_INDEX_RAW_TEMP = 14;
    public final static int TPS_RR_INDEX_NFRD = 15;


    public final static int TPS_RR_INDEX_BATT_LEVEL = 16;
    /**
     * ACC_DATA1 must arrive before ACC_DATA2. DATA1 is kept, and on DATA2 the two 16-bit words
     * form one 32-bit value holding three signed 10-bit axes. DATA2 with no earlier DATA1 is
     * ignored.
     */
    public static final int TPS_RR_INDEX_ACC_DATA1 = 17;
    public static final int TPS_RR_INDEX_ACC_DATA2 = 18;
    public static final int TPS_RR_INDEX_CPU_USAGE_CNT = 19;
    public static final int TPS_RR_INDEX_STACK_REMAINING_CNT = 20;
    public static final int TPS_RR_INDEX_ENCODER_ID = 21;
    public static final int TPS_RR_INDEX_GROUP_ID = 22;
    public static final int TPS_RR_INDEX_SN1 = 23;
    public static final int TPS_RR_INDEX_SN2 = 24;
    public static final int TPS_RR_INDEX_SN3 = 25;
    public static final int TPS_RR_INDEX_SN4 = 26;
    /**
     * Stored without decryption and sent only alongside the next temperature sample.
     */
    public static final int TPS_RR_INDEX_BVP_BIAS = 27;
    public static final int TPS_RR_INDEX_RAW_BATT_LEVEL = 28;
    public static final int TPS_RR_INDEX_LD_CNT = 29;


    /**
     * The short argument is matched against these int codes. Any value outside 1 to 29, including
     * 0 and negatives, gets the default text. For example, 18 returns "TPS_RR_INDEX_ACC_DATA2".
     */
    public static final String toString(short field_index) {
        switch (field_index) {

            case TPS_RR_INDEX_NFR:
                return "TPS_RR_INDEX_NFR";
            case TPS_RR_INDEX_SC:
                return "TPS_RR_INDEX_SC";
            case TPS_RR_INDEX_TEMP:
                return "TPS_RR_INDEX_TEMP";
            case TPS_RR_INDEX_APP_FLAGS:
                return "TPS_RR_INDEX_APP_FLAGS";
            case TPS_RR_INDEX_REV:
                return "TPS_RR_INDEX_REV";
            case TPS_RR_INDEX_PROT:
                return "TPS_RR_INDEX_PROT";
            case TPS_RR_INDEX_CONFIG:
                return "TPS_RR_INDEX_CONFIG";
            case TPS_RR_INDEX_FRAME_COUNT:
                return "TPS_RR_INDEX_FRAME_COUNT";
            case TPS_RR_INDEX_ENC_INDEX:
                return "TPS_RR_INDEX_ENC_INDEX";
            case TPS_RR_INDEX_ENC_SEED1:
                return "TPS_RR_INDEX_ENC_SEED1";
            case TPS_RR_INDEX_ENC_SEED2:
                return "TPS_RR_INDEX_ENC_SEED2";
            case TPS_RR_INDEX_EMPTY:
                return "TPS_RR_INDEX_EMPTY";
            case TPS_RR_INDEX_RAW_SC:
                return "TPS_RR_INDEX_RAW_SC";
            case TPS_RR_INDEX_RAW_TEMP:
                return "TPS_RR_INDEX_RAW_TEMP";
            case TPS_RR_INDEX_NFRD:
                return "TPS_RR_INDEX_NFRD";
            case TPS_RR_INDEX_BATT_LEVEL:
                return "TPS_RR_INDEX_BATT_LEVEL";
            case TPS_RR_INDEX_ACC_DATA1:
                return "TPS_RR_INDEX_ACC_DATA1";
            case TPS_RR_INDEX_ACC_DATA2:
                return "TPS_RR_INDEX_ACC_DATA2";
            case TPS_RR_INDEX_STACK_REMAINING_CNT:
                return "TPS_RR_INDEX_STACK_REMAINING_CNT";
            case TPS_RR_INDEX_CPU_USAGE_CNT:
                return "TPS_RR_INDEX_CPU_USAGE_CNT";
            case TPS_RR_INDEX_ENCODER_ID:
                return "TPS_RR_INDEX_ENCODER_ID";
            case TPS_RR_INDEX_GROUP_ID:
                return "TPS_RR_INDEX_GROUP_ID";
            case TPS_RR_INDEX_SN1:
                return "TPS_RR_INDEX_SN1";
            case TPS_RR_INDEX_SN2:
                return "TPS_RR_INDEX_SN2";
            case TPS_RR_INDEX_SN3:
                return "TPS_RR_INDEX_SN3";
            case TPS_RR_INDEX_SN4:
                return "TPS_RR_INDEX_SN4";
            case TPS_RR_INDEX_BVP_BIAS:
                return "TPS_RR_INDEX_BVP_BIAS";
            case TPS_RR_INDEX_RAW_BATT_LEVEL:
                return "TPS_RR_INDEX_RAW_BATT_LEVEL";
            case TPS_RR_INDEX_LD_CNT:
                return "TPS_RR_INDEX_LD_CNT";
            default:
                return "Unknown TPS RR index field.";
        }
    }

}
