/*
 * Estimates the impedance of the two EEG channels and rates four electrodes (A, B, R1 and R2) from
 * those estimates. Each channel runs its own Goertzel filter over blocks of N samples and keeps
 * its own sample count. Each finished block turns the filter magnitude into an impedance. Once
 * both channels hold a value, the pair of impedances is mapped to a state for every electrode.
 * States start as UNKNOWN and are sent to the listener on reset and whenever one of them changes.
 */
package com.elbefen.algo.evu;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import com.elbefen.algo.Goertzel;
import com.elbefen.parser.EvuChannels;

import java.util.Arrays;

public class EvuImpedance {
	private final static boolean D = false;
	private final static String TAG = EvuImpedance.class.getSimpleName();
	
	/**
	 * Scale used in calculateImpedance to turn the scaled filter magnitude into a voltage.
	 */
	private final static double LSB = 0.121 / Math.pow(2, 23);
	private final static double RS = 200E6;   //Series resistance
	private final static double VIC = 3.3;   //Input Common Mode Voltage
	/**
	 * Above HIGH_IMPEDANCE an impedance is flagged 3, above LOW_IMPEDANCE it is flagged 2, and
	 * otherwise it is flagged 1.
	 */
	private final static double HIGH_IMPEDANCE = 1E6;
	private final static double LOW_IMPEDANCE = 0.5E6;

	public enum EvuElectrode {
		A,
		B,
		R1,
		R2
	}

	/**
	 * Indexed by EvuElectrode ordinal, so it holds one entry for each of A, B, R1 and R2.
	 */
	private EletrodeState[] electrodes;

	public enum EletrodeState {
		CONNECTED,
		BADLY_CONNECTED,
		NOT_CONNECTED,
		UNKNOWN
	}

	private Goertzel goertzelA, goertzelB;
	/**
	 * NaN until a channel finishes its first block, and again after every reset.
	 */
	private double impedanceA_Ref, impedanceB_Ref; // sampling impedance
	/**
	 * Number of samples fed into the current block of each channel.
	 */
	private int chA_PointCount, chB_PointCount;
	private int chA_N, chB_N;
	private OnEvuElectrodeStateChangeListener evuElectrodesStatelistener;

	/**
	 * Uses the same sample rate, target frequency and block length for both channels.
	 */
	public EvuImpedance(float sampleRate, float targetFreq, int N,
			OnEvuElectrodeStateChangeListener evuElectrodesStatelistener) {
		init(sampleRate, sampleRate, targetFreq, targetFreq, N, N,
				evuElectrodesStatelistener);
		// The reset is needed because init leaves the state array full of nulls. It also sends
		// UNKNOWN for every electrode to the listener during construction.
		reset();

	}

	public EvuImpedance(float chA_SampleRate, float chB_SampleRate, 
			float chA_TargetFreq, float chB_TargetFreq, int chA_N, int chB_N, 
			OnEvuElectrodeStateChangeListener evuElectrodesStatelistener) {
	
		init(chA_SampleRate, chB_SampleRate, 
				chA_TargetFreq, chB_TargetFreq, chA_N, chB_N, 
				evuElectrodesStatelistener);
		reset();
	}

	
	private void init(float chA_SampleRate, float chB_SampleRate, 
			float chA_TargetFreq, float chB_TargetFreq, 
			int chA_N, int chB_N, 
			OnEvuElectrodeStateChangeListener evuElectrodesStatelistener) {
		this.chA_N = chA_N;
		this.chB_N = chB_N;
		goertzelA = new Goertzel(chA_SampleRate, chA_TargetFreq, this.chA_N, false);
		goertzelB = new Goertzel(chB_SampleRate, chB_TargetFreq, this.chB_N, false);
		
		this.evuElectrodesStatelistener = evuElectrodesStatelistener;
		
		electrodes = new EletrodeState[EvuElectrode.values().length];
	}

	public void reset() {
		impedanceA_Ref = Double.NaN;
		impedanceB_Ref = Double.NaN;
		
		// The listener is told about every electrode, even one that is already UNKNOWN.
		for(int i=0; i<electrodes.length; i++) {
			electrodes[i] = EletrodeState.UNKNOWN;
			if(evuElectrodesStatelistener != null )
				evuElectrodesStatelistener.OnEvuElectrodeStateChange(EvuElectrode.values()[i], electrodes[i]);
		}
		resetGoertzelA();
		resetGoertzelB();
	}

	private void resetGoertzelB() {
		goertzelB.resetGoertzel();
		chB_PointCount = 0;
	}

	private void resetGoertzelA() {
		goertzelA.resetGoertzel();
		chA_PointCount = 0;
	}

	public void processChannelA(double data) {
		goertzelA.processSample(data);
		chA_PointCount++;
		// When the block is full the impedance is computed, the states are re-evaluated with
		// channel B's latest value, and a new block begins.
		if (chA_PointCount >= chA_N) {
			impedanceA_Ref = calculateImpedance(goertzelA.getMagnitudeSquared());
			analyseEvuElectrodesState();
			resetGoertzelA();
		}
	}

	public void processChannelB(double data) {
		goertzelB.processSample(data);
		chB_PointCount++;
		// Same as channel A: channel B's new value is paired with channel A's latest one.
		if (chB_PointCount >= chB_N) {
			impedanceB_Ref = calculateImpedance(goertzelB.getMagnitudeSquared());
			analyseEvuElectrodesState();
			resetGoertzelB();
		}
	}

	/**
	 * Computes v = sqrt(m)/128 * pi/4 * LSB and returns RS*v/(VIC - v). For example, v = 0.0165 V
	 * gives 3.3E6/3.2835, about 1.005E6, which is just above HIGH_IMPEDANCE and so is flagged 3. A
	 * v of 0 gives 0.
	 */
	double calculateImpedance(double magnitudeSquared) {
		double mag = Math.sqrt(magnitudeSquared);
		double scaledmag = mag/128;  // account for Goertzel scaling
		double squaremag = (scaledmag*Math.PI)/4; //square wave peak = pi/4 * fundamental amplitude
		double sqvolt = squaremag*LSB;
		double impedance = (RS*sqvolt)/(VIC - sqvolt);  //formula to calculate impedance from voltage
		return impedance;
	}
	
	@SuppressLint("NewApi")
	void analyseEvuElectrodesState() {
		
		// Skipped until both channels have a value, as impedanceFlag would rate a NaN as 0x01.
		if(!isImpedanceReadyOnChannelA() || !isImpedanceReadyOnChannelB() ) { 
			return;
		}
		
		EletrodeState[] newState;
		
		
		// Starts from a copy of the current states, so any entry a case leaves alone keeps its
		// value. The loop is used on SDK levels up to FROYO, and Arrays.copyOf is used otherwise.
		if(Build.VERSION_CODES.FROYO >= Build.VERSION.SDK_INT) {
			//Arrays.copyOf is not available on these versions
			newState = new EletrodeState[electrodes.length]; 
			for(int i=0; i<newState.length; i++) { 
				newState[i] = electrodes[i];
			}
		} else {
			newState = Arrays.copyOf(electrodes, electrodes.length);
		}
		
		
		// Channel A's flag goes in the high nibble and channel B's in the low nibble. For example,
		// A at 0.7E6 (flag 2) and B at 0.2E6 (flag 1) give 0x21: A is badly connected and the
		// others are connected.
		int aImpedanceLevel = impedanceFlag(impedanceA_Ref) << 4;
		int bImpedanceLevel = impedanceFlag(impedanceB_Ref);
		
		// Flags are always 1 to 3, and each of the nine combinations has its own case.
		switch (aImpedanceLevel + bImpedanceLevel) {
		case 0x11:
			for (int i=0; i<newState.length; i++)
				newState[i] = EletrodeState.CONNECTED; 
			break;
			
		case 0x21:
			newState[EvuElectrode.A.ordinal()] = EletrodeState.BADLY_CONNECTED;
			newState[EvuElectrode.B.ordinal()] = EletrodeState.CONNECTED;
			newState[EvuElectrode.R1.ordinal()] = EletrodeState.CONNECTED;
			newState[EvuElectrode.R2.ordinal()] = EletrodeState.CONNECTED;
			break;
			
		case 0x31:
			newState[EvuElectrode.A.ordinal()] = EletrodeState.NOT_CONNECTED;
			newState[EvuElectrode.B.ordinal()] = EletrodeState.CONNECTED;
			newState[EvuElectrode.R1.ordinal()] = EletrodeState.CONNECTED;
			newState[EvuElectrode.R2.ordinal()] = EletrodeState.CONNECTED;
			break;
			
		case 0x12:
			newState[EvuElectrode.A.ordinal()] = EletrodeState.CONNECTED;
			newState[EvuElectrode.B.ordinal()] = EletrodeState.BADLY_CONNECTED;
			newState[EvuElectrode.R1.ordinal()] = EletrodeState.CONNECTED;
			newState[EvuElectrode.R2.ordinal()] = EletrodeState.CONNECTED;
			break;
			
		case 0x22:
			for (int i=0; i<newState.length; i++)
				newState[i] = EletrodeState.BADLY_CONNECTED; 
			break;
			
		// When one channel is not connected and the other is only badly connected, the reference
		// electrodes are rated badly connected as well.
		case 0x32:
			newState[EvuElectrode.A.ordinal()] = EletrodeState.NOT_CONNECTED;
			newState[EvuElectrode.B.ordinal()] = EletrodeState.BADLY_CONNECTED;
			newState[EvuElectrode.R1.ordinal()] = EletrodeState.BADLY_CONNECTED;
			newState[EvuElectrode.R2.ordinal()] = EletrodeState.BADLY_CONNECTED;
			break;
			
		case 0x13:
			newState[EvuElectrode.A.ordinal()] = EletrodeState.CONNECTED;
			newState[EvuElectrode.B.ordinal()] = EletrodeState.NOT_CONNECTED;
			newState[EvuElectrode.R1.ordinal()] = EletrodeState.CONNECTED;
			newState[EvuElectrode.R2.ordinal()] = EletrodeState.CONNECTED;
			break;
			
		case 0x23:
			newState[EvuElectrode.A.ordinal()] = EletrodeState.BADLY_CONNECTED;
			newState[EvuElectrode.B.ordinal()] = EletrodeState.NOT_CONNECTED;
			newState[EvuElectrode.R1.ordinal()] = EletrodeState.BADLY_CONNECTED;
			newState[EvuElectrode.R2.ordinal()] = EletrodeState.BADLY_CONNECTED;
			break;
			
			
		case 0x33:
			for (int i=0; i<newState.length; i++)
				newState[i] = EletrodeState.NOT_CONNECTED; 
			break;
			
		default:
			break;
		}
		
		// Only changed entries are stored, reported to the listener and logged. A repeated
		// identical result therefore produces no callbacks.
		for (int i=0; i<newState.length; i++) {
			EletrodeState eletrodeState = newState[i];
			EletrodeState eletrodePreviousState = electrodes[i];
			
			if (eletrodeState != eletrodePreviousState) {
				electrodes[i] = eletrodeState;
				if (evuElectrodesStatelistener != null)
					evuElectrodesStatelistener.OnEvuElectrodeStateChange(
							EvuElectrode.values()[i], electrodes[i]);
				
				Log.i(TAG, "sent " + EvuElectrode.values()[i].name() + " : " +
						electrodes[i].name());
				
			}
		}
	}

	/**
	 * A NaN compares false both times and so returns 1. This is why analyseEvuElectrodesState
	 * waits for both channels first.
	 */
	int impedanceFlag(double impedance) {
		if (impedance > HIGH_IMPEDANCE) return 0x03;
		if (impedance > LOW_IMPEDANCE) return 0x02;
		return 0x01;
	}
	
	
	/**
	 * Samples from any other channel are logged and discarded.
	 */
	public void processSignal(int channel, float signal) {
		switch(channel) {
		case EvuChannels.EVU_EEG_CHANNEL_A:
			processChannelA(signal);
			break;
		case EvuChannels.EVU_EEG_CHANNEL_B:
			processChannelB(signal);
			break;
		default:
			Log.w(TAG, "the received data on channel " + channel + " was ignored");
		}
	}
	
	/**
	 * Returns NaN until channel A completes a block.
	 */
	public double getImpedanceOnChannelA() {
		return impedanceA_Ref;
	}
	
	public double getImpedanceOnChannelB() {
		return impedanceB_Ref;
	}
	
	public boolean isImpedanceReadyOnChannelA() {
		return !Double.isNaN(impedanceA_Ref);
	}
	
	public boolean isImpedanceReadyOnChannelB() {
		return !Double.isNaN(impedanceB_Ref);
	}
	
	/**
	 * Returns false straight after a reset, because every state is then UNKNOWN. It returns true
	 * only when all four electrodes are CONNECTED.
	 */
	public boolean isEvuConnected() {
		for(EletrodeState state : electrodes) {
			if(state != EletrodeState.CONNECTED) {
				return false;
			}
		}
		return true;
	}
	
    public static interface OnEvuElectrodeStateChangeListener {
    	public abstract void OnEvuElectrodeStateChange(EvuElectrode electrode, EletrodeState state);
    }

	/**
	 * The current states are not replayed, so a new listener hears only changes made after it is
	 * set.
	 */
	public void setEvuElectrodesStatelistener(
			OnEvuElectrodeStateChangeListener evuElectrodesStatelistener) {
		this.evuElectrodesStatelistener = evuElectrodesStatelistener;
	}
    
}
