package fr.vallezo.linguist.arborator;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import net.arnx.wmf2svg.gdi.Gdi;
import net.arnx.wmf2svg.gdi.GdiBrush;
import net.arnx.wmf2svg.gdi.GdiFont;
import net.arnx.wmf2svg.gdi.GdiObject;
import net.arnx.wmf2svg.gdi.GdiPen;
import net.arnx.wmf2svg.gdi.wmf.WmfGdi;

/**
 * A Windows metafile being recorded: the GDI calls go to a WmfGdi, which writes them out as
 * records. GDI objects (pens, brushes, fonts) are known by int handles. The metafile is in
 * pixels, 96 to the inch; the placeable header gives the bounds of what was drawn, which players
 * take as the window.
 */
public class ArboratorWmf {

    WmfGdi gdi = new WmfGdi();

    /**
     * The GDI objects created so far; a handle is the index in this list. WmfGdi numbers its
     * objects the same way, in order of creation, and never gives a freed number again, while a
     * player puts a new object in the lowest free slot. So the drawing keeps its pens, brushes
     * and fonts (one of each kind, see the caches below) and nothing is freed before the end.
     */
    ArrayList objects = new ArrayList();

    // handles of the pens, brushes and fonts already made, by their description
    Hashtable pens = new Hashtable();
    Hashtable brushes = new Hashtable();
    Hashtable fonts = new Hashtable();

    /**
     * -1 is never a handle, so the first use of each kind always selects.
     */
    int selectedPen = -1;
    int selectedBrush = -1;
    int selectedFont = -1;
    /**
     * colorRef is never negative (at most 0xFFFFFF), so -1 makes the first text always set its
     * colour.
     */
    int textColor = -1;

    // the right and lower bounds of what is drawn, for the placeable header
    int maxX = 1;
    int maxY = 1;

    public ArboratorWmf() {
        gdi.header();
        // With a transparent background mode, text does not paint a box behind itself.
        gdi.setBkMode(Gdi.TRANSPARENT);
        // Java draws text from the baseline
        gdi.setTextAlign(Gdi.TA_BASELINE | Gdi.TA_LEFT);
    }

    /**
     * Creates a pen (style: 0 solid, 1 dashed, 5 none) and returns its handle.
     */
    public int createPenIndirect(int style, int width, Color color) {
        return addObject(gdi.createPenIndirect(style, width, colorRef(color)));
    }

    public void selectObject(int handle) {
        gdi.selectObject((GdiObject) objects.get(handle));
    }

    /**
     * A deleted handle stays in objects and in the caches; usePen, useBrush or text would select
     * it again.
     */
    public void deleteObject(int handle) {
        gdi.deleteObject((GdiObject) objects.get(handle));
    }

    /**
     * Writes the placeable metafile: the header that gives the bounds of the drawing, then the
     * records, closed by an end record. WmfGdi counts the size of the file in its header before
     * it adds the end record, so that size is mended here.
     */
    public void write(OutputStream out) throws IOException {
        // The bounds come from every grow so far, so all drawing must be recorded before write.
        gdi.placeableHeader(0, 0, maxX, maxY, 96);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        gdi.write(buffer);
        byte[] b = buffer.toByteArray();
        // size in 16-bit words of all but the placeable header (22 bytes), at byte 6 after it
        int words = (b.length - 22) / 2;
        // The size is a little-endian 32-bit value, so the low byte goes first, into bytes 28 to
        // 31.
        for (int i = 0; i < 4; i++)
            b[22 + 6 + i] = (byte) (words >> (8 * i));
        out.write(b);
        out.flush();
    }

    /*
     * What ArboratorGraphics records
     */

    /**
     * Selects a pen of this width, dashing and colour, made on its first use.
     */
    void usePen(int width, boolean dashed, Color color) {
        int style = dashed ? GdiPen.PS_DASH : GdiPen.PS_SOLID;
        String key = style + " " + width + " " + color.getRGB();
        Integer handle = (Integer) pens.get(key);
        if (handle == null) {
            handle = new Integer(createPenIndirect(style, width, color));
            pens.put(key, handle);
        }
        if (handle.intValue() != selectedPen) {
            selectObject(handle.intValue());
            selectedPen = handle.intValue();
        }
    }

    /**
     * Selects a solid brush of this colour, or the hollow brush for a null colour.
     */
    void useBrush(Color color) {
        String key = (color == null) ? "hollow" : String.valueOf(color.getRGB());
        Integer handle = (Integer) brushes.get(key);
        if (handle == null) {
            GdiBrush brush = (color == null)
                ? gdi.createBrushIndirect(GdiBrush.BS_NULL, 0, 0)
                : gdi.createBrushIndirect(GdiBrush.BS_SOLID, colorRef(color), 0);
            handle = new Integer(addObject(brush));
            brushes.put(key, handle);
        }
        if (handle.intValue() != selectedBrush) {
            selectObject(handle.intValue());
            selectedBrush = handle.intValue();
        }
    }

    void line(int x1, int y1, int x2, int y2) {
        gdi.moveToEx(x1, y1, null);
        gdi.lineTo(x2, y2);
        // The header starts at 0,0, so only the right and lower ends of the line extend the
        // bounds.
        grow(Math.max(x1, x2), Math.max(y1, y2));
    }

    void oval(int x, int y, int width, int height) {
        // Only the outline is drawn, in whichever pen is selected.
        useBrush(null);
        gdi.ellipse(x, y, x + width, y + height);
        grow(x + width, y + height);
    }

    /**
     * Fills the rectangle with a brush of the colour and no outline.
     */
    void filledRect(int x, int y, int width, int height, Color color) {
        // The outline is one pixel wide and the same colour as the fill, so it does not show.
        usePen(1, false, color);
        useBrush(color);
        gdi.rectangle(x, y, x + width, y + height);
        grow(x + width, y + height);
    }

    /**
     * Writes the text with its baseline at y, in a font of the same name, size and style, each
     * character advancing by its entry in dx. (WmfGdi's textOut makes its record two bytes short,
     * so extTextOut writes it.)
     */
    void text(String s, int x, int y, int[] dx, Font font, Color color) {
        String key = font.getName() + " " + font.getStyle() + " " + font.getSize();
        Integer handle = (Integer) fonts.get(key);
        if (handle == null) {
            // A negative height asks GDI for that character height rather than that cell height.
            GdiFont gdiFont = gdi.createFontIndirect(-font.getSize(), 0, 0, 0,
                font.isBold() ? GdiFont.FW_BOLD : GdiFont.FW_NORMAL, font.isItalic(),
                false, false, GdiFont.ANSI_CHARSET, 0, 0, 0, 0,
                ansi(font.getName() + "\0"));
            handle = new Integer(addObject(gdiFont));
            fonts.put(key, handle);
        }
        if (handle.intValue() != selectedFont) {
            selectObject(handle.intValue());
            selectedFont = handle.intValue();
        }
        // The colour record is written only when the colour changes.
        if (colorRef(color) != textColor) {
            textColor = colorRef(color);
            gdi.setTextColor(textColor);
        }
        gdi.extTextOut(x, y, 0, null, ansi(s), dx);
        int width = 0;
        // dx must have one entry per character; their sum is the advance of the whole text.
        for (int i = 0; i < dx.length; i++)
            width += dx[i];
        // About a third of the size below the baseline is counted for the descenders: size 12
        // gives y + 4.
        grow(x + width, y + font.getSize() / 3);
    }

    int addObject(GdiObject object) {
        objects.add(object);
        return objects.size() - 1;
    }

    void grow(int x, int y) {
        // The bounds are one past the last pixel drawn: a point at x = 100 gives maxX = 101.
        maxX = Math.max(maxX, x + 1);
        maxY = Math.max(maxY, y + 1);
    }

    /**
     * GDI colours are 0x00bbggrr.
     */
    static int colorRef(Color c) {
        // Example: Color(255, 128, 0) gives 0x000080FF. Alpha is dropped.
        return c.getRed() | (c.getGreen() << 8) | (c.getBlue() << 16);
    }

    static byte[] ansi(String s) {
        try {
            return s.getBytes("windows-1252");
        } catch (UnsupportedEncodingException e) {
            // Without windows-1252, the platform's default charset is used.
            return s.getBytes();
        }
    }
}
