// Stand-in for FML's ModContainer: the loaded mod's id.
package net.neoforged.fml;

public class ModContainer {}
