import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void everyLanguageLoadsAllItsTextsInTheFontsGlyphs() throws Exception {
        Phone.start();
        int texts = RenderLoop.scores.length;
        for (int lang = 1; lang <= RenderLoop.languageCodes.length; lang++) {
            byte[] before = RenderLoop.saveBytes;
            Phone.press(Phone.RIGHT);
            String code = RenderLoop.languageCodes[RenderLoop.langIndex];
            assertEquals(lang % RenderLoop.languageCodes.length, RenderLoop.langIndex);
            assertTrue(code + " loaded", RenderLoop.saveBytes != before);
            assertEquals(code + " texts", texts, RenderLoop.scores.length);
            for (byte glyph : RenderLoop.saveBytes) {
                assertTrue(code + " glyph " + glyph, glyph >= 0 && glyph < RenderLoop.spriteFrames.length);
            }
            for (int text = 0; text < texts - 1; text++) {
                assertTrue(code + " text " + text + " fits its panel", RenderLoop.scores[text + 1] - RenderLoop.scores[text] <= 18);
            }
        }
    }
}
