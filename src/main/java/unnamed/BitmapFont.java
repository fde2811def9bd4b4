/*
 * Draws and measures text with a bitmap font: glyphs are cut from one image, and the strings come
 * from a table resource. The constructor reads each glyph's width and strip offset. loadStrings reads
 * the strings and builds charset, where a character's index is also its glyph index. Drawing
 * copies a string into workBuffer, expands its variable markers, finds line starts and widths
 * through computeLineBreaks, wrapLines, measureWrapped and measureLine, then blits glyphs line by
 * line. The static buffers are shared by every instance, so calls are not reentrant, and
 * initBuffers must run before variables are set, expanded or lines are broken.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
	/**
	 * Holds 400 ints, so at most 200 start/width pairs, and stays null until initBuffers runs.
	 */
	private static int[] lineOffsets = null;	// Start index, width of block, start index, width of block...
	
	public int imageIndex;
	
	/**
	 * Glyph source positions and widths in the bitmap, indexed by a character's position in
	 * charset.
	 */
	private short[] glyphX;
	private short[] glyphY;
	private byte[] glyphWidths;
	
	/**
	 * Added between consecutive characters when measuring, and after every glyph when drawing.
	 */
	private short charSpacing;

	public int lineHeight = 0;
	public String[] texts;
	public boolean[] hasVariables;
	/**
	 * Ten buffers filled by setVariable; a 0x01 marker followed by an index character below 10 is
	 * replaced by the buffer with that index.
	 */
	private static StringBuffer[] variables;
	private int glyphCount = 0;

	/**
	 * drawLines stops after this many lines whatever the wrapping, so with the default of 1 only
	 * the first line is drawn.
	 */
	public static int maxRows = 1;
	public int currentText = -1;	
	public String charset = null;
	public int firstGap = 0;
	public int lastGap = 0;
	/**
	 * Shared scratch copy of the current string; getText, getLineBreaks, drawText and getTextWidth
	 * all overwrite it.
	 */
	public static StringBuffer workBuffer = new StringBuffer();
	
	public boolean loaded = false;
	public int alignment = Graphics.LEFT;
	public int savedAlignment = Graphics.LEFT;
	/**
	 * When false, a space ends a measured unit with break type 0, and spaces at the start of a
	 * line are skipped.
	 */
	private static boolean breakOnSpace = false;
	
	/**
	 * measureLine output: [0] stop index, [1] width including the stop character, [2] width before
	 * it, [3] break type, [4] line height.
	 */
	private static int[] lineInfo;
	/**
	 * wrapLines output: [0] start of the next line, or -1 once the text ran out, and [1] the
	 * widest line.
	 */
	private static int[] pageInfo;
	/**
	 * measureWrapped output: [0] line start, [1] and [2] index after the line, [3] width, [4] last
	 * break type, [5] tallest unit height.
	 */
	private static int[] lineResult;
	/**
	 * Returned by computeLineBreaks when no new array is asked for, so the next such call
	 * overwrites it.
	 */
	private static int[] sharedResult;
	
	static {
		lineInfo = new int[5];
		pageInfo = new int[2];
		lineResult = new int[6];
		sharedResult = new int[401];
	}
	
	/**
	 * Calling it again discards every value set through setVariable.
	 */
	public static void initBuffers()
	{
		variables = new StringBuffer[10];
		for( int i = 0; i < variables.length; i++ ) { variables[i] = new StringBuffer(); }
		lineOffsets = new int[400];
	}
				
	/**
	 * The header's first byte is skipped; after it come the unsigned glyph count and line height,
	 * then the signed first gap, last gap and spacing. Each glyph record is a width byte and a
	 * short offset. Any IOException is swallowed, which can leave the arrays null or partly
	 * filled.
	 */
	public BitmapFont( int imageIndex, String fontFile )
	{
		InputStream is = null;
		DataInputStream dis = null;
			
		try
		{
			this.imageIndex = imageIndex;
			Assets.loadImage( this.imageIndex );
			Image bitmap = Assets.images[this.imageIndex];
			int imageWidth = bitmap.getWidth();
			
			is = getClass().getResourceAsStream( fontFile );
			if( is == null ) { throw new IOException(); }
			dis = new DataInputStream( is );
	
			dis.readByte();
			// Masking with 0xFF reads the byte as unsigned, so a count of 200 does not turn
			// negative.
			glyphCount = dis.readByte() & 0xFF;
			lineHeight = dis.readByte() & 0xFF;
			// These three fields are read as signed bytes, so negative gaps and spacing are
			// possible.
			firstGap = dis.readByte();
			lastGap = dis.readByte();
			charSpacing = dis.readByte();
			
			// Five extra glyphs for the characters appended to the charset
			glyphCount += 5;
			glyphX = new short[glyphCount];
			glyphY = new short[glyphCount];
			glyphWidths = new byte[glyphCount];
			
			int i = 0;
				
			for( i = 0; i < glyphCount - 5; i++ )
			{
				glyphWidths[i] = dis.readByte();
				// The offset is linear along a strip; the loop folds it into image rows. Example:
				// with imageWidth 100, an offset of 250 becomes x 50 and y 2 * lineHeight.
				glyphX[i] = dis.readShort();
				
				// Wrap the offset into rows of the bitmap
				while( glyphX[i] >= imageWidth )
				{
					glyphX[i] -= imageWidth;
					glyphY[i] += lineHeight;
				}
			}
			
			dis = null;
			
			// The five entries after the file's records have no image: width 0 and position -1, so
			// drawLines only advances over them.
			for( int j = 0; j < 5; j++ ) { glyphWidths[i + j] = 0; glyphX[i + j] = -1; glyphY[i + j] = -1; }	// No image
			// i equals glyphCount - 5 here, so the first extra entry gets width firstGap and the
			// second gets lastGap.
			glyphWidths[i++] = (byte)firstGap;
			glyphWidths[i] = (byte)lastGap;
		}
		catch( IOException e ) {}
		finally
		{
			// Each close has its own try, so a failure on the first stream does not skip the
			// second.
			for( int i = 0; i < 2; i++ )
			{
				try
				{
					switch( i )
					{
						case 0: if( is != null ) { is.close(); is = null; } break;
						case 1: if( dis != null ) { dis.close(); dis = null; } break;
					}
				}
				catch( IOException e ) {}
			}
		}
	}	
	
	public final void loadStrings( String textFile )
	{
		// Selects which string's characters become charset: index 1 for that file name, 124
		// otherwise.
		int text = (textFile.equals("/loading.utf8") ? 1 : 124);
		InputStream is = null;
		DataInputStream dis = null;
		texts = null;
			
		try
		{
			is = getClass().getResourceAsStream( textFile );
			if( is == null ) { throw new IOException(); }
			dis = new DataInputStream( is );

			// The string count is stored as a signed short ahead of the strings.
			short textCount = dis.readShort();
			texts = new String[textCount];
			hasVariables = new boolean[textCount];
			
			for( int i = 0; i < texts.length; i++ )
			{
				// Read the next string
				String str = dis.readUTF();
				
				texts[i] = str;
				workBuffer.setLength( 0 );
				workBuffer.append( texts[i] );

				// Expansion here only records whether the string has markers. texts[i] keeps the
				// raw string, so later calls substitute the variable values current at that time.
				// Strings with markers need initBuffers to have run.
				hasVariables[i] = expandVariables( workBuffer );
			}
			
			currentText = text;
			workBuffer.setLength( 0 );
			// charset is that string plus space, no-break space and newline.
			workBuffer.append( texts[currentText] );
			workBuffer.append( (char)0x20 );	// Space
			workBuffer.append( (char)0xA0 );	// Non-breaking space
			workBuffer.append( (char)0x0A );	// Line break

			charset = workBuffer.toString();
		}
		catch( IOException e ) {}
		finally
		{
			for( int i = 0; i < 2; i++ )
			{
				try
				{
					switch( i )
					{
						case 0: if( is != null ) { is.close(); is = null; } break;
						case 1: if( dis != null ) { dis.close(); dis = null; } break;
					}
				}
				catch( IOException e ) {}
			}
		}
		
		// Set after the finally block, whether or not reading succeeded.
		loaded = true;
	}
	
	public final String getText( int i )
	{
		if( !loaded ) { return null; }		
		workBuffer.setLength( 0 );
		workBuffer.append( texts[i] );
		expandVariables( workBuffer );

		return workBuffer.toString();
	}
	
	/**
	 * Replaces the buffer's contents; i must be in 0 to 9.
	 */
	public static void setVariable( int i, String str )	{ variables[i].setLength(0); variables[i].append(str); }
	public static void setVariable( int i, int num ) { variables[i].setLength(0); variables[i].append(num); }
	public static void setVariable( int i, long num ) { variables[i].setLength(0); variables[i].append(num); }
	
	/**
	 * Only one level is saved, so two calls in a row lose the first alignment.
	 */
	public final void setAlignment( int a ) { savedAlignment = alignment; alignment = a; }
	public final void restoreAlignment() { alignment = savedAlignment; }
	
	/**
	 * A 0x02 and the two characters after it are stepped over as embedded data. A 0x01 and its
	 * index character are deleted. If the index is below 10, the variable text is inserted in
	 * their place and i moves past it, so the inserted text is not scanned again. Example: "A",
	 * 0x01, 0x03, "B" with variables[3] = "42" gives "A42B". Returns whether any 0x01 was seen.
	 */
	private static boolean expandVariables( StringBuffer str )
	{		
		boolean variable = false;
		
		for( int i = 0; i < str.length(); i++ )
		{
			char ch = str.charAt(i);
			
			if(ch == (char)0x02) { i++; i++; }
			
			if( ch == (char)0x01 )
			{
				// Get variable index
				int index = i + 1;
				if( index >= str.length() ) { str.deleteCharAt(i); return variable; }
				ch = str.charAt(index);

				str.delete( i, index + 1 );
				if( ch < 10 )
				{
					// Inserting backwards at the same index keeps the inserted characters in
					// order.
					for( int j = variables[ch].length() - 1; j >= 0; j-- ) { str.insert( i, variables[ch].charAt(j) ); }
					i += variables[ch].length();
				}
				// i is on the character after the marker or the inserted text; stepping back lets the
				// loop scan it, since it may start the next marker.
				i--;

				variable = true;
			}
		}

		return variable;
	}

	/**
	 * Scans from fromChar until a stop and reports it in info. The break types are 0 for a space,
	 * 1 for a width limit or a fitting character, 4 for a newline and 5 for the end of the text. A
	 * wrapWidth of zero or less means unlimited.
	 */
	private void measureLine( int[] info, StringBuffer str, int wrapWidth, int fromChar )
	{
		if( wrapWidth <= 0 ) { wrapWidth = Integer.MAX_VALUE; }
		info[4] = this.lineHeight;
		info[3] = 0;
		int measuredWidth = 0;
		int measuredChars = 0;
		int i = fromChar;

		for( ; i < str.length(); i++ )	// Step through input text
		{
			// Records the width before the current character, so a unit ending in a space can be
			// measured without it.
			info[2] = measuredWidth;
			if( measuredChars > 0 ) { measuredWidth += charSpacing; }
			measuredChars++;
			
			char curChar = str.charAt(i);
			if(curChar == (char)0x02) { i++; i++; }	// Step over embedded indicator
			else
			{
				// A character missing from charset adds only spacing, no glyph width.
				int curIndex = charset.indexOf( curChar );
				if( curIndex >= 0 )	// Valid character
				{
					measuredWidth += glyphWidths[curIndex];
	
					// Newline
					if( curChar == '\n' ) { info[3] = 4; break; }
					
					// Space
					if( " ".indexOf( curChar ) >= 0 || "\u200B".indexOf( curChar ) >= 0 )
					{
						if(breakOnSpace) { info[3] = 1; break; }
						else { info[3] = 0; break; }
					}
					
					if( "".indexOf( curChar ) >= 0 )
					{
						info[3] = 1;
						break;
					}
					
					if( "".indexOf( curChar ) >= 0 )
					{
						info[3] = 2;
						break;
					}
					
					// A fitting character sets type 1 and the scan goes on. Example: widths 8,
					// spacing 2, wrapWidth 20: "a" gives 8, "b" gives 18, and "c" would give 28,
					// so the scan backs up to "b" and returns width 18 with type 1.
					if( measuredWidth <= wrapWidth ) { info[3] = 1; }
					else if( measuredWidth > wrapWidth )
					{
						// Doesn't fit: step back one character
						if( i > fromChar )
						{
							i--;
							measuredWidth -= glyphWidths[curIndex];
							if( measuredChars > 0 ) { measuredWidth -= charSpacing; }
							break;
						}
						
						// First char can't fit
						else { info[3] = 1; break; }
					}
				}
			}
		}
		
		info[0] = i;
		info[1] = measuredWidth;
		
		// Reached end of text
		if( i == str.length() )
		{
			// At the end of the text both widths are equal, because no stop character was met.
			info[3] = 5;
			info[2] = measuredWidth;
		}
	}	

	/**
	 * Joins measureLine units into one wrapped line until the next unit would overflow, a newline
	 * comes or the text ends. measuredChars counts units, so the first unit is always accepted
	 * even when it is too wide.
	 */
	private void measureWrapped( int[] info, int wrapWidth, StringBuffer str, int fromChar )
	{
		if( wrapWidth <= 0 ) { wrapWidth = Integer.MAX_VALUE; }
		
		int measuredWidth = 0;
		int measuredChars = 0;
		int lastBreak = -1;
		int lastSpaces = 0;
		int lastSpace = 0;
		int lineStart = fromChar;
		info[5] = this.lineHeight;
		
		while( fromChar < str.length() && fromChar >= 0 )	// Step through input text
		{
			boolean result = false;
			measureLine( lineInfo, str, wrapWidth, fromChar );
			measuredChars++;

			int lineBreak = lineInfo[0];
			int breakType = lineInfo[3];
	
			// Skip leading spaces
			if( !breakOnSpace && lineBreak == lineStart && breakType == 0 )
			{
				fromChar++;
				lineStart++;
				continue;
			}
			
			int nextWidth = lineInfo[1];
			int widthBeforeStop = lineInfo[2];
			// Example: measuredWidth 30 and the unit "cat " with nextWidth 26 and widthBeforeStop 20
			// give spacesIncl 56 and spacesExcl 50 (each plus charSpacing), and lineSpaces 6, the
			// width of the space.
			int spacesIncl = measuredWidth + nextWidth;
			int spacesExcl = measuredWidth + widthBeforeStop;
			int lineSpaces = nextWidth - widthBeforeStop;
			
			if( measuredWidth > 0 ) { spacesIncl += charSpacing; spacesExcl += charSpacing; }
			
			if( breakType != 4 )
			{
				if( breakType == 0 )
				{
					// Line overflowing
					if( spacesIncl > wrapWidth )
					{
						// If the word fits only without its space, it is kept and the line ends
						// after the space. If it does not fit at all and is not the first unit,
						// the line ends before it.
						if( spacesExcl > wrapWidth && measuredChars != 1 ) { break; }
						fromChar = lineBreak + 1;
						measuredWidth = spacesExcl;
						lastSpaces = 0;
						break;
					}
					
					// Space
					result = true;
					// Consecutive spaces add up in lastSpaces, so a whole trailing run of spaces
					// can be removed at the end.
					if( lastBreak == 0 && lineBreak == fromChar ) { lastSpaces += lineSpaces; } else { lastSpaces = lineSpaces; }
					fromChar = lineBreak + 1;
					measuredWidth = spacesIncl;
				}
				else if( breakType == 1 )
				{
					// Line overflowing and not first unit
					if( spacesIncl > wrapWidth && measuredChars != 1 ) { break; }
					
					result = true;
					fromChar = lineBreak + 1;
					measuredWidth = spacesIncl;
					lastSpaces = 0;
				}
				else if( breakType == 2 )
				{
					// Line overflowing
					if( spacesIncl > wrapWidth )
					{
						if( spacesExcl > wrapWidth && measuredChars != 1 ) { break; }
						fromChar = lineBreak + 1;
						measuredWidth = spacesExcl;
						lastSpaces = 0;
						break;
					}
					
					result = true;
					fromChar = lineBreak + 1;
					measuredWidth = spacesIncl;
					lastSpaces = 0;
				}
				else if( breakType == 5 )
				{
					// End of string
					if( spacesExcl > wrapWidth && measuredChars != 1 ) { break; }
					// fromChar equals the text length here, so the caller's next measurement stops
					// at once.
					fromChar = lineBreak;
					measuredWidth = spacesExcl;
					lastSpaces = 0;
					break;
				}
				
				// Only accepted units can raise the line height.
				if( result && lineInfo[4] > info[5] ) { info[5] = lineInfo[4]; }
				lastBreak = breakType;
				lastSpace = lineSpaces;
				continue;
			}
			
			// Newline
			if( spacesExcl <= wrapWidth )
			{
				if( lineInfo[4] > info[5] ) { info[5] = lineInfo[4]; }
				fromChar = lineBreak + 1;
				measuredWidth = spacesExcl;
			}
			lastSpaces = 0;
			break;
		}
		
		// Drop trailing spaces
		if( lastBreak == 0 ) { measuredWidth -= lastSpaces; }
		
		info[4] = lastBreak;						// Reason for break
		info[0] = lineStart;						// Initial index
		info[2] = fromChar;							// Index after the line
		if( lastBreak == 4 || lastBreak == 0 ) { info[1] = fromChar; } else
		{
			info[1] = fromChar;
		}
		info[3] = measuredWidth;
		if( lastBreak == 3 ) { info[3] += lastSpace; }
	}
	
	/**
	 * Calls measureWrapped up to columns * rows times from fromChar and keeps the widest line.
	 * computeLineBreaks passes maxLines as columns and 1 as rows.
	 */
	private int[] wrapLines( StringBuffer str, int wrapWidth, int columns, int rows, int fromChar )
	{
		if( wrapWidth <= 0 ) { wrapWidth = Integer.MAX_VALUE; }
		
		// Collects the widest of the next lines and where they end
		int i = 0;
		int maxWidth = 0;
		int loopWidth = 0;
		int countBreaks = columns * rows;
		collect:
		{
			while( fromChar < str.length() )
			{
				char ch = str.charAt(fromChar);
				// When there are several columns, a newline at the start of each group of columns
				// is skipped.
				if( ch == '\n' && columns > 1 )
				{
					if( i % columns == 0 ) { fromChar++; }
				}
				
				// Collected all lines, return value
				if( i >= countBreaks ) { break collect; }
				
				measureWrapped( lineResult, wrapWidth, str, fromChar );
				if( i < countBreaks || columns == 1 )
				{
					loopWidth = lineResult[3];
					
					if( loopWidth > maxWidth ) { maxWidth = loopWidth; }
						
					fromChar = lineResult[2];
				}
				i++;
			}
			
			// The text ended before the limit was reached; -1 tells computeLineBreaks to stop.
			fromChar = -1;
		}
		
		pageInfo[0] = fromChar;
		pageInfo[1] = maxWidth;
		return pageInfo;
	}
	
	public final int[] getLineBreaks( boolean newArray, int text, int wrapWidth, int numLines, int startChar )
	{
		if( !loaded ) { return null; }
		workBuffer.setLength(0);
		workBuffer.append( texts[text] );
		if(hasVariables[text]) { expandVariables( workBuffer ); }
		return computeLineBreaks( newArray, workBuffer, wrapWidth, numLines, Integer.MAX_VALUE, startChar );
	}
	
	public final int[] getLineBreaks( boolean newArray, StringBuffer str, int wrapWidth, int numLines, int startChar )
	{
		return computeLineBreaks( newArray, str, wrapWidth, numLines, Integer.MAX_VALUE, startChar );
	}
	
	/**
	 * Each wrapLines call covers maxLines lines, and the result is pairs of start index and widest
	 * width. Example: text that wraps into three lines with maxLines 1 fills s0, w0, s1, w1, s2,
	 * w2, and intList[0] becomes 3. maxLines must be positive, because info is read after the
	 * loop.
	 */
	private int[] computeLineBreaks( boolean needNew, StringBuffer strBuff, int wrapWidth, int maxLines, int maxPages, int startLetter )
	{
		if( wrapWidth <= 0 ) { wrapWidth = Integer.MAX_VALUE; }

		int lastLetter = startLetter;
		int pageCount = 0;
		int lineCount = 0;
		int[] info = null;
		lineOffsets[lineCount++] = lastLetter;
		
		while( maxLines > 0 && pageCount < maxPages )
		{
			info = wrapLines( strBuff, wrapWidth, maxLines, 1, lastLetter );
			
			lastLetter = info[0];
			if( lastLetter < 0 ) { break; }
			pageCount++;
			lineOffsets[lineCount++] = info[1];
			lineOffsets[lineCount++] = lastLetter;
		}
		
		// The width of the last group, found on the call that returned -1.
		lineOffsets[lineCount++] = info[1];
		int[] intList;
		int lineNum = lineCount;
		
		// Shared array unless a new one is requested
		if( needNew )
		{
			intList = new int[lineNum + 1];
		}
		else
		{
			intList = sharedResult;
		}

		intList[0] = lineNum >> 1;
		
		for( int i = 0; i < lineNum; i++ ) { intList[i + 1] = lineOffsets[i]; }
		
		return intList;
	}
		
	public final void drawText( Graphics g, int x, int y, int text )
	{
		// The default wrap width runs from x to the right screen edge; for centred text it is the
		// whole screen width. Example: screen width 240 and x 10, left aligned, give 230.
		drawText( g, x, y, MahjongCanvas.screenWidth - ((alignment & Graphics.HCENTER) != 0 ? 0 : x), text, 0 );
	}

	public final void drawText( Graphics g, int x, int y, int wrapWidth, int text, int startChar )
	{
		if( !loaded ) { return; }
		workBuffer.setLength(0);
		workBuffer.append( texts[text] );
		if(hasVariables[text]) { expandVariables( workBuffer ); }
		drawText( g, x, y, wrapWidth, workBuffer, startChar );
	}
	
	public final void drawText( Graphics g, int x, int y, StringBuffer strBuff )
	{
		drawText( g, x, y, MahjongCanvas.screenWidth - ((alignment & Graphics.HCENTER) != 0 ? 0 : x), strBuff, 0 );
	}
	
	public final void drawText( Graphics g, int x, int y, int wrapWidth, StringBuffer strBuff, int startChar )
	{
		drawLines( g, x, y, wrapWidth, strBuff, 0, computeLineBreaks( false, strBuff, wrapWidth, 1, Integer.MAX_VALUE, startChar ) );
	}

	/**
	 * With lineBreaks, line i starts at lineBreaks[1 + 2i] and its width is lineBreaks[2 + 2i];
	 * without them, each line is measured as it is drawn. For centred or right-aligned text, x is
	 * the anchor point.
	 */
	private void drawLines( Graphics g, int x, int y, int wrapWidth, StringBuffer strBuff, int startChar, int[] lineBreaks )
	{
		Image bitmap = Assets.images[imageIndex];

		int i = 0;
		if( wrapWidth <= 0 ) { wrapWidth = Integer.MAX_VALUE; }
		
		int lineCount = 0;
		int outputY = y;
		int leftEdge = x;
		int nextLetter = startChar;
		int lineStart = startChar;
		int lineEnd = 0;
		
		lineCount = (lineBreaks == null ? Integer.MAX_VALUE : lineBreaks[0]);	// Number of Lines on this page
		i = (lineBreaks == null ? 0 : startChar);
		
		while( (i - (lineBreaks == null ? 0 : startChar)) < lineCount )	// All lines on this page
		{
			// Only render up to the row limit
			if( (i - (lineBreaks == null ? 0 : startChar)) >= maxRows ) { break; }

			char ch = 'A';
			if( lineBreaks == null && nextLetter < strBuff.length() )
			{
				ch = strBuff.charAt(nextLetter);
				if( ch == '\n' )
				{
					if( i == 0 ) { nextLetter++; }
				}
			}

			if( lineBreaks == null )
			{
				measureWrapped( lineResult, wrapWidth, strBuff, nextLetter );
				nextLetter = lineResult[2];
				lineStart = lineResult[0];
				lineEnd = lineResult[1];
			}
			else
			{
				lineStart = lineBreaks[1 + (i << 1)];
				// End at the next line's start or at end of string
				lineEnd = (i + 1 < lineCount ? lineBreaks[1 + ((i + 1) << 1)] : strBuff.length());
			}
			
			int leftOfString = leftEdge;
			// Centring subtracts half the line width from the anchor, and right alignment
			// subtracts all of it.
			if( lineBreaks == null && (alignment & Graphics.HCENTER) != 0 ) { leftOfString -= lineResult[3] >> 1; }
			else if( lineBreaks == null && (alignment & Graphics.RIGHT) != 0 ) { leftOfString -= lineResult[3]; }
			if( lineBreaks != null && (alignment & Graphics.HCENTER) != 0 ) { leftOfString -= lineBreaks[1 + (i << 1) + 1] >> 1; }
			else if( lineBreaks != null && (alignment & Graphics.RIGHT) != 0 ) { leftOfString -= lineBreaks[1 + (i << 1) + 1]; }
			
			for( int t = lineStart; t < lineEnd; t++ )
			{
				ch = strBuff.charAt(t);
				
				if(ch == (char)0x02) { t++; t++; }
				else
				{
					// Check if character is valid
					int curIndex = charset.indexOf( ch );
					if( curIndex >= 0 )
					{
						// Zero-width glyphs and the extra entries placed at -1 only move the pen.
						if( (glyphWidths[curIndex] <= 0) || (glyphX[curIndex] < 0 && glyphY[curIndex] < 0) )
						{
							// No image: only advance
							leftOfString += glyphWidths[curIndex] + charSpacing;
						}
						else
						{
							// Soft hyphens are only shown at the end of a line
							if( !("\u00AD".indexOf(strBuff.charAt(t)) >= 0 && t != lineEnd - 1) )
							{
								Assets.drawRegion( g, bitmap, leftOfString, outputY, glyphWidths[curIndex], lineHeight, glyphX[curIndex], glyphY[curIndex] );
								leftOfString += glyphWidths[curIndex] + charSpacing;
							}
						}
					}
				}
			}
			
			i++;
			outputY += lineHeight;
		}
	}

	/**
	 * ch must be in charset, because no check is made on the index before it is used.
	 */
	public final int charWidth( char ch )
	{
		if( !loaded ) { return 0; }
		int curIndex = charset.indexOf( ch );
		return glyphWidths[curIndex] + charSpacing;
	}
	
	public final int getTextWidth( int text )
	{
		if(!loaded) { return 0; }
		workBuffer.setLength(0);
		workBuffer.append( texts[text] );
		if(hasVariables[text]) { expandVariables( workBuffer ); }
		return measureWidth( workBuffer );
	}
	
	/**
	 * With an unlimited wrap width, the result is the width of the text up to its first newline.
	 */
	public final int measureWidth( StringBuffer str )
	{
		int[] textWidth = new int[6];
		measureWrapped( textWidth, 0, str, 0 );
		return textWidth[3];
	}
}
