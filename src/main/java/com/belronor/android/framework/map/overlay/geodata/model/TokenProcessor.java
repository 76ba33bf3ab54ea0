package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a polyline on screen from its first point: getWidth() pixels of plain line, then a token
 * of baseWidth pixels, and so on to the end, where what is left is plain line. Plain segment k
 * comes just before token k. A token is handed on with its base points on the line, the middle
 * of its base, and the points at half its length on either side of the base: coordPlus90 to the
 * left of the direction of the line (as seen on screen), coordMinus90 to its right. Without a
 * token or a gap length, the whole line is one plain segment. Stops once isCancelled says so.
 */
abstract class TokenProcessor
	implements PolylineTokenDrawing.Processor
{
	private static double distance(@NonNull final PointF from, @NonNull final PointF to)
	{
		return Math.hypot(to.x - from.x, to.y - from.y);
	}

	public abstract boolean isCancelled();

	/**
	 * @return the length of plain line between two tokens, in pixels
	 */
	protected abstract double getWidth();

	protected abstract void processSegment(List<PointF> points, int index);

	protected abstract void processToken(int index, List<PointF> points, PointF baseCoord, PointF coordMinus90, PointF coordPlus90, float r);

	@Override
	public void process(@NonNull final List<PointF> points, final double baseWidth)
	{
		// Read once, so a changing getWidth cannot alter the spacing midway along the line.
		final double width = getWidth();
		if (points.size() < 2 || isCancelled())
		{
			return;
		}
		// Non-positive lengths cannot advance the walk, so the whole line goes out as plain
		// segment 0.
		if (baseWidth <= 0 || width <= 0)
		{
			processSegment(points, 0);
			return;
		}

		int index = 0;
		boolean token = false;
		// With width 10 and baseWidth 4 on a straight 30-pixel line, the pieces are plain 0-10,
		// token 10-14, plain 14-24, token 24-28, and plain 28-30 as the tail.
		double left = width;
		PointF from = points.get(0);
		List<PointF> part = new ArrayList<PointF>();
		part.add(from);
		for (int i = 1; i < points.size(); i++)
		{
			final PointF to = points.get(i);
			double length = distance(from, to);
			// One input segment may hold several cuts. The remaining length stays positive after
			// each pass, so the loop ends and k never divides by zero.
			while (length >= left)
			{
				final float k = (float)(left / length);
				final PointF cut = new PointF(from.x + (to.x - from.x) * k, from.y + (to.y - from.y) * k);
				part.add(cut);
				if (token)
				{
					// The index advances only after a token, so plain segment k comes before token
					// k, and the tail gets the count of tokens.
					emitToken(index++, part);
				}
				else
				{
					processSegment(part, index);
				}
				// Checked after each piece handed on, so a cancel skips the rest, including the
				// tail.
				if (isCancelled())
				{
					return;
				}
				part = new ArrayList<PointF>();
				part.add(cut);
				from = cut;
				length -= left;
				token = !token;
				left = token ? baseWidth : width;
			}
			part.add(to);
			// Carries the unused part of the current piece over the vertex into the next input
			// segment.
			left -= length;
			from = to;
		}
		// A tail that is only the last cut point is dropped.
		if (part.size() > 1)
		{
			processSegment(part, index);
		}
	}

	private void emitToken(final int index, @NonNull final List<PointF> part)
	{
		final PointF first = part.get(0);
		final PointF last = part.get(part.size() - 1);
		// For a token that bends at a vertex, its chord is used, which is shorter than baseWidth.
		final double length = distance(first, last);
		if (length == 0)
		{
			// A zero-length token has no direction and is skipped, yet its index is still used up.
			return;
		}
		final float r = (float)(length / 2);
		// Unit vector to the left of the direction first -> last (screen y grows downward)
		final float leftX = (float)((last.y - first.y) / length);
		final float leftY = (float)(-(last.x - first.x) / length);
		final PointF baseCoord = new PointF((first.x + last.x) / 2, (first.y + last.y) / 2);
		final PointF coordPlus90 = new PointF(baseCoord.x + leftX * r, baseCoord.y + leftY * r);
		final PointF coordMinus90 = new PointF(baseCoord.x - leftX * r, baseCoord.y - leftY * r);
		processToken(index, part, baseCoord, coordMinus90, coordPlus90, r);
	}
}
