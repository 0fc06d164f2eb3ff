package braneno.multieconomies.utils;

import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

/**
 * Colours a configured message: each #RRGGBB becomes that colour, then '&' codes are translated. Text with
 * neither comes back as it was, so a message of "ignore" still reads "ignore".
 */
public class HexColor {
    private static final Pattern HEX_PATTERN = Pattern.compile("#[0-9a-fA-F]{6}");

    public String hex(String message) {
        String hexColored = HEX_PATTERN.matcher(message).replaceAll(match -> ChatColor.of(match.group()).toString());
        return ChatColor.translateAlternateColorCodes('&', hexColored);
    }
}
