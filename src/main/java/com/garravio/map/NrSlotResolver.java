/*
 * Compares mobile operator codes and picks which of two SIM slots a third operator belongs to, and
 * whether an NR cell's operator fits a serving operator. Every comparison first runs the input
 * through normalizeOperator, which keeps only the digits, and then through carrierFamily, which
 * groups "460"-prefixed codes into three named families. The resolver methods combine exact-code
 * matches, family matches and signal flags into a slot number or a yes/no result.
 * isUsableServingCell is separate from these and checks a cell's registration and identity values.
 */
package com.garravio.map;

final class NrSlotResolver {

	private NrSlotResolver()
	{
	}

	/**
	 * Returns 1 or 2 for the chosen slot, or 0 when the inputs don't decide between them.
	 */
	static int resolveSlot(
		final String operatorSlot1,
		final String operatorSlot2,
		final String operatorSlot3,
		final boolean signalSlot1,
		final boolean signalSlot2)
	{
		final String slot1 = normalizeOperator(operatorSlot1);
		final String slot2 = normalizeOperator(operatorSlot2);
		final String slot3 = normalizeOperator(operatorSlot3);
		final String operatorFamily3 = carrierFamily(slot3);
		final boolean carrierMatchesSlot1 = operatorFamily3.length() > 0 && operatorFamily3.equals(carrierFamily(slot1));
		final boolean carrierMatchesSlot2 = operatorFamily3.length() > 0 && operatorFamily3.equals(carrierFamily(slot2));
		final boolean slot3MatchesSlot1 = slot3.length() > 0 && slot3.equals(slot1);
		final boolean slot3MatchesSlot2 = slot3.length() > 0 && slot3.equals(slot2);
		// An exact code match wins only when it singles out one slot. If both slots or neither
		// match, the method goes on to compare families.
		if (slot3MatchesSlot1 != slot3MatchesSlot2)
		{
			return slot3MatchesSlot1 ? 1 : 2;
		}
		// When both slots share slot3's family the choice is ambiguous, so the method returns 0
		// without consulting the signal flags.
		if (carrierMatchesSlot1 && carrierMatchesSlot2)
		{
			return 0;
		}
		// Example: slots "46001" and "46011" with slot3 "46009" have no exact match; slot3 and
		// slot1 are both CN_UNICOM, while slot2 is CN_TELECOM, so the result is 1.
		if (carrierMatchesSlot1 != carrierMatchesSlot2)
		{
			return carrierMatchesSlot1 ? 1 : 2;
		}
		// Signal presence breaks the tie only when exactly one slot has it.
		if (signalSlot1 != signalSlot2)
		{
			return signalSlot1 ? 1 : 2;
		}
		return 0;
	}

	/**
	 * For codes without the "460" prefix the family is the code itself, so this reduces to exact
	 * equality. Empty or too-short input never matches.
	 */
	static boolean sameCarrier(final String operatorA, final String operatorB)
	{
		final String familyA = carrierFamily(normalizeOperator(operatorA));
		final String familyB = carrierFamily(normalizeOperator(operatorB));
		return familyA.length() > 0 && familyA.equals(familyB);
	}

	static boolean operatorsMatch(final String operatorA, final String operatorB)
	{
		final String normalizedA = normalizeOperator(operatorA);
		final String normalizedB = normalizeOperator(operatorB);
		return normalizedA.length() > 0
			&& normalizedB.length() > 0
			&& (normalizedA.equals(normalizedB) || sameCarrier(normalizedA, normalizedB));
	}

	/**
	 * True only for the CN_UNICOM and CN_TELECOM pair, in either order. Any other pair, including
	 * two codes of the same family, gives false.
	 */
	static boolean areKnownSharedNetworkPartners(final String operatorA, final String operatorB)
	{
		final String familyA = carrierFamily(normalizeOperator(operatorA));
		final String familyB = carrierFamily(normalizeOperator(operatorB));
		return "CN_UNICOM".equals(familyA) && "CN_TELECOM".equals(familyB)
			|| "CN_TELECOM".equals(familyA) && "CN_UNICOM".equals(familyB);
	}

	static boolean shouldAcceptNrOperator(
		final String servingOperator,
		final String activeNrOperator,
		final boolean hasRegisteredNr)
	{
		// The partner exception applies only when the serving operator has no registered NR cell.
		return operatorsMatch(servingOperator, activeNrOperator)
			|| (!hasRegisteredNr && areKnownSharedNetworkPartners(servingOperator, activeNrOperator));
	}

	/**
	 * Keeps only digits and returns "" when fewer than five remain, so "460-01" becomes "46001",
	 * while "4600" and null both become "".
	 */
	static String normalizeOperator(final String operator)
	{
		if (operator == null)
		{
			return "";
		}
		final StringBuilder normalized = new StringBuilder();
		for (int index = 0; index < operator.length(); index++)
		{
			final char character = operator.charAt(index);
			if (character >= '0' && character <= '9')
			{
				normalized.append(character);
			}
		}
		return normalized.length() >= 5 ? normalized.toString() : "";
	}

	static String carrierFamily(final String operator)
	{
		// Parses the digits after "460" as a number, so "46001" and "460001" both give 1 and map
		// to CN_UNICOM.
		if (operator.length() >= 5 && operator.startsWith("460"))
		{
			try
			{
				final int networkCode = Integer.parseInt(operator.substring(3));
				switch (networkCode)
				{
					case 1:
					case 6:
					case 9:
					case 10:
						return "CN_UNICOM";
					case 3:
					case 5:
					case 11:
					case 12:
					case 35:
						return "CN_TELECOM";
					case 0:
					case 2:
					case 4:
					case 7:
					case 8:
						return "CN_MOBILE";
					default:
						return operator;
				}
			}
			catch (final NumberFormatException exception)
			{
				// Reached when the digits after "460" are too many to fit an int.
				return operator;
			}
		}
		return operator;
	}

	/**
	 * Rejects negative values and the Integer.MAX_VALUE or Long.MAX_VALUE markers. An NCI must be
	 * zero or more to pass.
	 */
	static boolean isUsableServingCell(final boolean registered, final int tac, final long nci)
	{
		return registered
			&& tac >= 0
			&& tac != Integer.MAX_VALUE
			&& nci >= 0L
			&& nci != Integer.MAX_VALUE
			&& nci != Long.MAX_VALUE;
	}
}
