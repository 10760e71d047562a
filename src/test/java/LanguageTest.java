/*
 * Starts at the language choice and presses RIGHT once per language, so the index wraps to 0 after
 * the last one. Each press must load a new glyph array with the same number of texts. Every glyph
 * must index glyphImages, and no text may be longer than 18 glyphs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void everyLanguageLoadsAllItsTextsInTheFontsGlyphs() throws Exception {
        Phone.start();
        int texts = RenderLoop.textOffsets.length;
        for (int lang = 1; lang <= RenderLoop.languageCodes.length; lang++) {
            byte[] before = RenderLoop.textGlyphs;
            Phone.press(Phone.RIGHT);
            String code = RenderLoop.languageCodes[RenderLoop.langIndex];
            // With three languages, the presses give indexes 1, 2 and 0.
            assertEquals(lang % RenderLoop.languageCodes.length, RenderLoop.langIndex);
            assertTrue(code + " loaded", RenderLoop.textGlyphs != before);
            assertEquals(code + " texts", texts, RenderLoop.textOffsets.length);
            for (byte glyph : RenderLoop.textGlyphs) {
                assertTrue(code + " glyph " + glyph, glyph >= 0 && glyph < RenderLoop.glyphImages.length);
            }
            for (int text = 0; text < texts - 1; text++) {
                assertTrue(code + " text " + text + " fits its panel", RenderLoop.textOffsets[text + 1] - RenderLoop.textOffsets[text] <= 18);
            }
        }
    }
}
