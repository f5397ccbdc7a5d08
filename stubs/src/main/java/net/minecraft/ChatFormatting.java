// Stand-in for Minecraft's ChatFormatting: the colours the code uses.
package net.minecraft;

public enum ChatFormatting { GREEN, YELLOW, GOLD }
