/*
 * Collects device description values that arrive one at a time through separate setters, and pairs
 * each value with a boolean flag recording whether it has been received. clear() resets every
 * value and flag, copyFrom() takes over another instance's values and flags, and isComplete()
 * reports whether all required values are present, with the required set widening as the firmware
 * revision rises. Serial-number characters and per-channel divisors come in by round-robin field
 * index and are spread into arrays; the serial string is built once all four serial fields are
 * present. toString(TTLString) writes each value, or "Not set", into a buffer the caller supplies.
 */
package com.elbefen.parser;

import com.elbefen.TTLString;

public class TpsDeviceInfo extends TpsDebugging {
	public enum DEVICE_TYPE {
		DEVICE_TYPE_UNKNOWN, DEVICE_TYPE_TPS,
		DEVICE_TYPE_EVU_EEG
	}

	//
	// Members
	//
	private short m_appFlags;
	/**
	 * Getters return the stored value whether or not its flag is set, so an unset field reads as 0
	 * and only the flags, checked through isComplete() or toString, tell a received zero from a
	 * missing value.
	 */
	private boolean m_appFlags_set;

	private short m_ld_cnt;
	private boolean m_ld_cnt_set;

	private short m_config;
	private boolean m_config_set;

	private double m_NFR;
	private boolean m_NFR_set;

	/**
	 * One divisor per physical channel, indexed by channel number; setNFRD fills indexes 0 to 6
	 * from round-robin field indexes.
	 */
	private double[] m_NFRD = new double[TpsDefs.TPS_DEFS_PHYSICAL_CHANNEL_COUNT];
	private boolean[] m_NFRD_set = new boolean[TpsDefs.TPS_DEFS_PHYSICAL_CHANNEL_COUNT];

	private short m_firmwareRevision;
	private boolean m_firmwareRevision_set;

	private short m_hardwareRevision;
	private boolean m_hardwareRevision_set;

	private short m_protocolRevision;
	private boolean m_protocolRevision_set;

	private short m_batteryLevel;
	private boolean m_batteryLevel_set;

	/**
	 * Holds two characters per serial round-robin field plus a slot for the terminating zero;
	 * m_SN_set has one flag per field, not per character.
	 */
	private char[] m_SN = new char[TpsDefs.TPS_DEFS_SERIAL_NUMBER_STRING_LENGTH + 1];
	private boolean[] m_SN_set = new boolean[TpsDefs.TPS_DEFS_SN_RR_FIELD_COUNT];

	private TTLString m_serialNumberString;
	private boolean m_serialNumberString_set;

	//
	// Member functions
	//
	public TpsDeviceInfo() {
		// initMembers creates the serial string before clear() runs, because clear() calls into
		// m_serialNumberString.
		initMembers();
	}

	public void initMembers() {
		m_serialNumberString = new TTLString();
		clear();
	}

	public void clear() {
		m_serialNumberString.clear();
		m_serialNumberString_set = false;

		m_appFlags = 0;
		m_appFlags_set = false;

		m_ld_cnt = 0;
		m_ld_cnt_set = false;

		m_config = 0;
		m_config_set = false;

		m_NFR = 0.0;
		m_NFR_set = false;

		m_firmwareRevision = 0;
		m_firmwareRevision_set = false;

		m_hardwareRevision = 0;
		m_hardwareRevision_set = false;

		m_protocolRevision = 0;
		m_protocolRevision_set = false;

		m_batteryLevel = 0;
		m_batteryLevel_set = false;

		for (int i = 0; i < TpsDefs.TPS_DEFS_PHYSICAL_CHANNEL_COUNT; i++) {
			m_NFRD[i] = 0.;
			m_NFRD_set[i] = false;
		}

		int i;
		// Field i owns the character pair at 2*i and 2*i+1; only these pair slots are zeroed here.
		for (i = 0; i < TpsDefs.TPS_DEFS_SN_RR_FIELD_COUNT; i++) {
			m_SN_set[i] = false;
			m_SN[2 * i] = 0;
			m_SN[(2 * i) + 1] = 0;
		}
	}

	/**
	 * Values and flags are taken field by field, and the two arrays are copied element by element
	 * into this instance's own arrays rather than shared.
	 */
	public void copyFrom(final TpsDeviceInfo sourceObject) {
		m_appFlags = sourceObject.m_appFlags;
		m_appFlags_set = sourceObject.m_appFlags_set;

		m_ld_cnt = sourceObject.m_ld_cnt;
		m_ld_cnt_set = sourceObject.m_ld_cnt_set;

		m_config = sourceObject.m_config;
		m_config_set = sourceObject.m_config_set;

		m_NFR = sourceObject.m_NFR;
		m_NFR_set = sourceObject.m_NFR_set;

		m_firmwareRevision = sourceObject.m_firmwareRevision;
		m_firmwareRevision_set = sourceObject.m_firmwareRevision_set;

		m_hardwareRevision = sourceObject.m_hardwareRevision;
		m_hardwareRevision_set = sourceObject.m_hardwareRevision_set;

		m_protocolRevision = sourceObject.m_protocolRevision;
		m_protocolRevision_set = sourceObject.m_protocolRevision_set;

		m_batteryLevel = sourceObject.m_batteryLevel;
		m_batteryLevel_set = sourceObject.m_batteryLevel_set;

		m_serialNumberString.assign(sourceObject.m_serialNumberString);
		m_serialNumberString_set = sourceObject.m_serialNumberString_set;

		int i;
		for (i = 0; i < TpsDefs.TPS_DEFS_PHYSICAL_CHANNEL_COUNT; i++) {
			m_NFRD[i] = sourceObject.m_NFRD[i];
			m_NFRD_set[i] = sourceObject.m_NFRD_set[i];
		}

		for (i = 0; i < TpsDefs.TPS_DEFS_SN_RR_FIELD_COUNT; i++) {
			m_SN_set[i] = sourceObject.m_SN_set[i];
			m_SN[2 * i] = sourceObject.m_SN[2 * i];
			m_SN[(2 * i) + 1] = sourceObject.m_SN[(2 * i) + 1];
		}
	}

	/**
	 * Returns false at the first missing value; every flag except m_appFlags_set and m_ld_cnt_set
	 * is required unconditionally.
	 */
	public boolean isComplete() {
		if (!m_config_set) {
			return false;
		}

		if (!m_NFR_set) {
			return false;
		}

		if (!m_firmwareRevision_set) {
			return false;
		}

		if (!m_hardwareRevision_set) {
			return false;
		}

		if (!m_protocolRevision_set) {
			return false;
		}

		if (!m_batteryLevel_set) {
			return false;
		}

		if (!m_serialNumberString_set) {
			return false;
		}

		// Channels 0 to 6 must all be set; setNFRD marks channel 0 on any call and the others only
		// for their round-robin indexes.
		if (!m_NFRD_set[0]) {
			return false;
		}

		if (!m_NFRD_set[4]) {
			return false;
		}
		
		if (!m_NFRD_set[5]) {
			return false;
		}

		if (!m_NFRD_set[1]) {
			return false;
		}

		if (!m_NFRD_set[2]) {
			return false;
		}

		if (!m_NFRD_set[3]) {
			return false;
		}

		if (!m_NFRD_set[6]) {
			return false;
		}

		if (!m_firmwareRevision_set) {
			return false;
		}

		// Newer firmware revisions also report app flags and leadoff count.
		if (m_firmwareRevision > TpsDefs.TPS_FW_BETA_10_REVISION) {
			if (!m_appFlags_set) {
				return false;
			}
		}

		// For firmware at or below this threshold, a missing leadoff count does not block
		// completion.
		if (m_firmwareRevision > TpsDefs.TPS_FW_BETA_12_REVISION) {
			if (!m_ld_cnt_set) {
				return false;
			}
		}

		return true;
	}

	public void setAppFlags(short newValue) {
		// TPS_DEFS_APP_FLAGS_BATT_LEVEL_CRITICAL
		// Battery level critical.
		//
		// TPS_DEFS_APP_FLAGS_BATT_LEVEL_LOW
		// Battery level low.
		//
		// TPS_DEFS_APP_FLAGS_LD
		// Leadoff
		//
		m_appFlags = newValue;
		m_appFlags_set = true;
	}

	public short getAppFlags() {
		return m_appFlags;
	}

	public void setLdCnt(short newValue) {
		m_ld_cnt = newValue;

		m_ld_cnt_set = true;
	}

	public short getLdCnt() {
		return m_ld_cnt;
	}

	public void setConfig(short newValue) {
		m_config = newValue;
		m_config_set = true;
	}

	public short getConfig() {
		return m_config;
	}

	/**
	 * The shifted word is the integral part and its low 6 bits count 64ths; e.g. 0x0C80 shifts to
	 * 50, whose low bits 0x32 add 50/64, giving 50.78125 before the fixed rate replaces it.
	 */
	public void setNFR(short newVal) {
		double nfr = 0;
		double integral_part;
		double fractional_part;

		// Get the top 10 bits only.
		newVal >>= 6;

		integral_part = newVal;
		fractional_part = 1;
		fractional_part /= 64;
		fractional_part *= newVal & 0x3f;

		nfr = integral_part + fractional_part;

		// The computed value is overridden with a fixed rate.
		nfr = TpsDefs.TPS_DEFAULT_BVP_SAMPLE_RATE;

		// Only the first call stores a rate; later calls leave m_NFR and its flag unchanged.
		if (!m_NFR_set) {
			m_NFR = nfr;
			m_NFR_set = true;
		} else if (nfr != m_NFR) {
		}
	}

	public double getNFR() {
		return m_NFR;
	}

	public void setFirmwareRevision(short newVal) {
		m_firmwareRevision = newVal;
		m_firmwareRevision_set = true;
	}

	public short getFirmwareRevision() {
		return m_firmwareRevision;
	}

	public void setHardwareRevision(short newVal) {
		m_hardwareRevision = newVal;
		m_hardwareRevision_set = true;
	}

	public short getHardwareRevision() {
		return m_hardwareRevision;
	}

	public void setProtocolRevision(short newVal) {
		m_protocolRevision = newVal;
		m_protocolRevision_set = true;
	}

	public short getProtocolRevision() {
		return m_protocolRevision;
	}

	// Sets battery level in millivolts.
	public void setBatteryLevel(short newValue) {
		m_batteryLevel_set = true;
		m_batteryLevel = newValue;
	}

	// Call isComplete() to see if batteryLevel has been set or not.
	public short getBatteryLevel() {
		return m_batteryLevel;
	}

	/**
	 * Until all four serial fields have arrived, this returns whatever the cleared string holds,
	 * so check isComplete() first.
	 */
	public final char[] getSerialNumberString() {
		return m_serialNumberString.get();
	}

	/**
	 * Private: reached only from setSNchars once every serial field is present.
	 */
	private void setSerialNumberString(final char[] newVal) {
		m_serialNumberString.assign(newVal);
		m_serialNumberString_set = true;
	}

	/**
	 * Each serial word carries two characters, high byte first; e.g. sn_data 0x4142 at SN1 puts
	 * 0x41 in m_SN[0] and 0x42 in m_SN[1]. An unrecognised rr_index changes nothing but still runs
	 * the completion check below.
	 */
	public void setSNchars(short rr_index, short sn_data) {
		switch (rr_index) {

		case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_SN1:
			m_SN[0] = (char) (sn_data >> 8);
			m_SN[1] = (char) (sn_data & 0xff);
			m_SN_set[0] = true;
			break;

		case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_SN2:
			m_SN[2] = (char) (sn_data >> 8);
			m_SN[3] = (char) (sn_data & 0xff);
			m_SN_set[1] = true;
			break;

		case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_SN3:
			m_SN[4] = (char) (sn_data >> 8);
			m_SN[5] = (char) (sn_data & 0xff);
			m_SN_set[2] = true;
			break;

		case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_SN4:
			m_SN[6] = (char) (sn_data >> 8);
			m_SN[7] = (char) (sn_data & 0xff);
			m_SN_set[3] = true;
			break;
		}

		// Once all four fields are set, every later call rebuilds the serial string from the
		// current pairs, so a repeated field replaces the string.
		if (m_SN_set[0] && m_SN_set[1] && m_SN_set[2] && m_SN_set[3]) {
			m_SN[8] = 0;
			this.setSerialNumberString(m_SN);
		}
	}

	/**
	 * channel_index is not range checked: an index outside the array throws
	 * ArrayIndexOutOfBoundsException, and an unset channel returns 0.
	 */
	public double getChannelNFRD(short channel_index) {
		return m_NFRD[channel_index];
	}

	/**
	 * Channel 0 is fixed at divisor 1 and marked set on every call, even one with an unexpected
	 * index that only logs an error. ACC_DATA1 gives channels 1 to 3 the same divisor, and the raw
	 * and plain variants of SC and TEMP share a channel.
	 */
	public void setNFRD(short rr_field_index, short divisor) {
		m_NFRD[0] = 1;
		m_NFRD_set[0] = true;

		switch (rr_field_index) {
		case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_SC:
		case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_RAW_SC:
			m_NFRD[4] = divisor;
			m_NFRD_set[4] = true;
			break;

		case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_TEMP:
		case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_RAW_TEMP:
			m_NFRD[5] = divisor;
			m_NFRD_set[5] = true;
			break;

		case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_ACC_DATA1:
			m_NFRD[1] = divisor;
			m_NFRD[2] = divisor;
			m_NFRD[3] = divisor;
			m_NFRD_set[1] = true;
			m_NFRD_set[2] = true;
			m_NFRD_set[3] = true;
			break;

		case TpsRoundRobinSchedulerFields.TPS_RR_INDEX_BVP_BIAS:
			m_NFRD[6] = divisor;
			m_NFRD_set[6] = true;
			break;

		default:
			tpsTraceError("Unexpected values for setNFRD(...) --- rr_field_index 0x%02X, divisor=0x%02X\n", rr_field_index, divisor);
		}
	}

	/**
	 * Replaces the buffer's contents with a multi-line report; each value prints formatted or as
	 * "Not set" according to its flag, and one formatter serves every Format call.
	 */
	public void toString(TTLString buffer) {
		TTLString formatter = new TTLString();

		buffer.assign("TpsDeviceInfo.toString() :");

		buffer.append("\nm_config               = ");
		if (!m_config_set) {
			buffer.append("Not set");
		} else {
			buffer.append(formatter.Format("0x%04X", m_config));
		}

		buffer.append("\nm_appFlags             = ");
		if (!m_appFlags_set) {
			buffer.append("Not set");
		} else {
			int mask;

			// Masking with 0xFFFF turns the short into an int in 0..0xFFFF, so a value with its
			// top bit set prints as four hex digits rather than a sign-extended negative.
			buffer.append(formatter.Format("0x%04X", m_appFlags & 0xFFFF));

			// The three masks are the flags listed in setAppFlags. Several of them can
			// be printed at once.
			mask = TpsDefs.TPS_DEFS_APP_FLAGS_BATT_LEVEL_CRITICAL;
			// A flag's name prints only when all bits of its mask are set.
			if ((m_appFlags & mask) == mask) {
				buffer.append(formatter.Format("\n\tTPS_DEFS_APP_FLAGS_BATT_LEVEL_CRITICAL"));
			}

			mask = TpsDefs.TPS_DEFS_APP_FLAGS_BATT_LEVEL_LOW;
			if ((m_appFlags & mask) == mask) {
				buffer.append(formatter.Format("\n\tTPS_DEFS_APP_FLAGS_BATT_LEVEL_LOW"));
			}

			mask = TpsDefs.TPS_DEFS_APP_FLAGS_LD;
			if ((m_appFlags & mask) == mask) {
				buffer.append(formatter.Format("\n\tTPS_DEFS_APP_FLAGS_LD"));
			}
		}

		buffer.append("\nm_ld_cnt               = ");
		if (m_ld_cnt_set) {
			buffer.append(formatter.Format("%d", m_ld_cnt).get());
		} else {
			buffer.append("Not set");
		}

		buffer.append("\nm_NFR                  = ");
		if (m_NFR_set) {
			buffer.append(formatter.Format("%6.3f", m_NFR).get());
		} else {
			buffer.append("Not set");
		}

		buffer.append("\nm_firmwareRevision     = ");
		if (m_firmwareRevision_set) {
			buffer.append(formatter.Format("%d", m_firmwareRevision)
					.get());
		} else {
			buffer.append("Not set");
		}

		buffer.append("\nm_hardwareRevision     = ");
		if (m_hardwareRevision_set) {
			buffer.append(formatter.Format("%d", m_hardwareRevision)
					.get());
		} else {
			buffer.append("Not set");
		}

		buffer.append("\nm_protocolRevision     = ");
		if (m_protocolRevision_set) {
			// The high byte prints as the major and the low byte as the minor number; e.g. 0x0102
			// prints as 1.2.
			buffer.append(formatter.Format("%d.%d", (m_protocolRevision >> 8) & 0xff, m_protocolRevision & 0xff).get());
		} else {
			buffer.append("Not set");
		}

		buffer.append("\ngetBatteryLevel()      = ");
		if (m_batteryLevel_set) {
			buffer.append(formatter.Format("%d millivolts", getBatteryLevel())
					.get());
		} else {
			buffer.append("Not set");
		}

		for (int i = 0; i < TpsDefs.TPS_DEFS_PHYSICAL_CHANNEL_COUNT; i++) {
			buffer.append(formatter.Format(
					"\nm_NFRD[%d]              = ", i));
			if (m_NFRD_set[i]) {
				buffer.append(formatter.Format("%6.3f", m_NFRD[i]).get());
			} else {
				buffer.append("Not set");
			}
		}

		for (int i = 0; i < TpsDefs.TPS_DEFS_SN_RR_FIELD_COUNT; i++) {
			buffer.append(formatter.Format(
					"\nm_SN[%d]                = ", i));
			if (m_SN_set[i]) {
				// Prints the field's two characters in the order they were received.
				buffer.append(formatter.Format("%c%c", m_SN[2 * i], m_SN[(2 * i) + 1]).get());
			} else {
				buffer.append("Not set");
			}
		}

		buffer.append("\ngetSerialNumberString()= ");
		if (m_serialNumberString_set) {
			buffer.append(this.getSerialNumberString());
		} else {
			buffer.append("Not set");
		}
	}
}
