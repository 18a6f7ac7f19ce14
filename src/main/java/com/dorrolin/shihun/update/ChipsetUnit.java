package com.dorrolin.shihun.update;

/**
 * One entry of UpdateEngineActivity's chipset table. The table is declared there but never filled,
 * so an entry carries nothing.
 */
public class ChipsetUnit {
}
