/*
 * Holds, for SIM slots 1 and 2, the generation and modem timestamp of the last accepted NR
 * snapshot, and decides whether a new snapshot should replace it. tryAccept is synchronized, so
 * the check and the update of a slot happen as one step across threads. Its static helpers merge
 * RSRP, RSRQ and SINR values from the SS and CSI measurements, taking the SS value first and
 * marking a missing value with Integer.MAX_VALUE.
 */
package com.garravio.map;

final class NrSnapshotPolicy
{
	static final class SignalValues
	{
		final int rsrp;
		final int rsrq;
		final int sinr;

		SignalValues(final int rsrp, final int rsrq, final int sinr)
		{
			this.rsrp = rsrp;
			this.rsrq = rsrq;
			this.sinr = sinr;
		}
	}

	static final int UNAVAILABLE = Integer.MAX_VALUE;
	private static final int SLOT_COUNT = 2;

	/**
	 * Long.MIN_VALUE lets any first generation pass and makes the stored timestamp count as
	 * absent.
	 */
	private final long[] appliedGenerations = {Long.MIN_VALUE, Long.MIN_VALUE};
	private final long[] appliedTimestamps = {Long.MIN_VALUE, Long.MIN_VALUE};

	synchronized boolean tryAccept(final int slotNumber, final long generation, final long modemElapsedTimeMillis)
	{
		final int slotIndex = slotIndex(slotNumber);
		final long appliedGeneration = appliedGenerations[slotIndex];
		final long appliedTimestamp = appliedTimestamps[slotIndex];

		if (generation < appliedGeneration)
		{
			return false;
		}

		// A timestamp of 0 or less counts as missing. Example: stored generation 3 at 1000;
		// generation 4 at 900 is refused as older, generation 4 with no timestamp is accepted and
		// keeps 1000, and sending that same snapshot again is refused.
		final boolean samplePresent = modemElapsedTimeMillis > 0L;
		final boolean appliedPresent = appliedTimestamp > 0L;
		if (samplePresent && appliedPresent && modemElapsedTimeMillis < appliedTimestamp)
		{
			return false;
		}
		if (generation == appliedGeneration)
		{
			if (!samplePresent)
			{
				return false;
			}
			if (appliedPresent && modemElapsedTimeMillis <= appliedTimestamp)
			{
				return false;
			}
		}

		appliedGenerations[slotIndex] = generation;
		// A snapshot without a timestamp leaves the previous one in place, so later ordering
		// checks still compare against the last real modem time.
		if (samplePresent)
		{
			appliedTimestamps[slotIndex] = modemElapsedTimeMillis;
		}
		return true;
	}

	static SignalValues resolveSignalValues(
		final int rsrpFromSsSignalStrength,
		final int rsrqFromSsSignalStrength,
		final int sinrFromSsSignalStrength,
		final int rsrpFromCsiSignalStrength,
		final int rsrqFromCsiSignalStrength,
		final int sinrFromCsiSignalStrength)
	{
		return new SignalValues(
			preferSs(rsrpFromSsSignalStrength, rsrpFromCsiSignalStrength),
			preferSs(rsrqFromSsSignalStrength, rsrqFromCsiSignalStrength),
			preferSs(sinrFromSsSignalStrength, sinrFromCsiSignalStrength));
	}

	/**
	 * Returns the SS value unless it is UNAVAILABLE, then the CSI value, then UNAVAILABLE. Each of
	 * the three metrics is chosen on its own, so one SignalValues can mix SS and CSI readings.
	 */
	static int preferSs(final int ssValue, final int csiValue)
	{
		if (isAvailable(ssValue))
		{
			return ssValue;
		}
		if (isAvailable(csiValue))
		{
			return csiValue;
		}
		return UNAVAILABLE;
	}

	static boolean isAvailable(final int value)
	{
		return value != UNAVAILABLE;
	}

	/**
	 * Converts slot numbers 1 or 2 into array indexes 0 or 1 and throws IllegalArgumentException
	 * for any other number.
	 */
	private static int slotIndex(final int slotNumber)
	{
		if (slotNumber < 1 || slotNumber > SLOT_COUNT)
		{
			throw new IllegalArgumentException("slotNumber must be 1 or 2");
		}
		return slotNumber - 1;
	}
}
