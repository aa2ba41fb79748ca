package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.geom.Circle2;
import com.ixvoza.mCare.utils.geom.Point2;
import com.ixvoza.mCare.utils.geom.Vector2D;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @see android.view.View
 */
public class SnapConnectionView extends OrbitLayout {

	// The connections to draw
	private List<Connection> connections = new ArrayList<>(8);

	// Path to draw
	private Path path = new Path();

	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 * that were specified in the XML file. This version uses the default style
	 * of 0, so the only attribute values applied are those in the Context's
	 * Theme and the given AttributeSet.
	 *
	 * @param context the Context this view is running in.
	 * @param attrs	  the attributes of the XML tag that is inflating the view.
	 * @see android.view.ViewGroup#ViewGroup(Context, AttributeSet)
	 */
	public SnapConnectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0, 0);
	}

	private void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
	}

	/**
	 * Connections are drawn before the children, so the ropes appear behind the attached views.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		drawConnections(canvas);
		super.dispatchDraw(canvas);
	}

	/**
	 * Draws each connection as one closed filled path: a curve from p0 to p2, a line to p3, a
	 * curve back to p1, then closed. It is filled with a gradient between the two endpoints.
	 */
	private void drawConnections(Canvas canvas) {
		for (Connection connection : connections) {
			// Box the connection points to calculate the rope length
			Circle2 start = connection.endpointA.getAnchorPoint();
			Circle2 finish = connection.endpointB.getAnchorPoint();

			float r0 = start.radius;
			float r1 = finish.radius;
			float dist = start.distanceTo(finish);

			// If the circles are more than the tear distance apart, stop drawing
			if (dist > connection.tearDistance) {
				// Only this connection is skipped; connections listed after this one are still
				// drawn in this pass.
				continue;
			}

			// If one point is contained in the other, do not draw the ropes
			if (dist <= Math.abs(r0 - r1)) {
				// When one circle lies inside the other, nothing is drawn. This also keeps (r0 -
				// r1) / dist within [-1, 1] for the acos below, and keeps dist non-zero.
				continue;
			}

			float pa = 0.0F;
			float pb = 0.0F;

			// If the circles are colliding, calculate then pull the ropes over the spheres accordingly
			if (dist < (r0 + r1)) {
				// This is the law of cosines: the angle at each center between the center line and
				// an intersection point. Example: r0 = r1 = 10 and dist = 10 give acos(0.5) =
				// pi/3.
				pa = (float) Math.acos((r0 * r0 + dist * dist - r1 * r1) / (2.0F * r0 * dist));
				pb = (float) Math.acos((r1 * r1 + dist * dist - r0 * r0) / (2.0F * r1 * dist));
			}

			// The angle between the two points
			float ab = new Vector2D(finish.x - start.x, finish.y - start.y).angle();

			// The maximum angle between the two tangent points
			float tan0 = (float) Math.acos((r0 - r1) / dist);

			// Rope tangent points on source circle 1
			float rtan0 = ab + pa + (tan0 - pa) * connection.viscosity;
			// Viscosity blends from the intersection angle pa (near 0) to the tangent angle tan0
			// (at 1). rtan0 and rtan1 mirror each other about the center line.
			float rtan1 = ab - pa - (tan0 - pa) * connection.viscosity;

			// Rope tangent points on source circle 2
			float rtan2 = (float) (ab + Math.PI - pb - (Math.PI - pb - tan0) * connection.viscosity);
			// At viscosity 1, rtan2 reduces to ab + tan0, equal to rtan0, and rtan3 equals rtan1.
			// These are the common outer tangent points of the two circles.
			float rtan3 = (float) (ab - Math.PI + pb + (Math.PI - pb - tan0) * connection.viscosity);

			// Absolute points on the circles
			Point2 p0 = start.translate(Vector2D.fromPolar(rtan0, r0));
			Point2 p1 = start.translate(Vector2D.fromPolar(rtan1, r0));
			Point2 p2 = finish.translate(Vector2D.fromPolar(rtan2, r1));
			Point2 p3 = finish.translate(Vector2D.fromPolar(rtan3, r1));

			// Calculate the radius from the tangent point to create a smooth transition
			float rm0 = Math.min(connection.viscosity * 2.4F, new Vector2D(p0.x - p2.x, p0.y - p2.y).length() / (r0 + r1));
			float rm1 = Math.min(1.0F, 2.0F * dist / (r0 + r1));

			// rf scales the curve handles. rm0 is capped at 2.4 × viscosity and shrinks as p0
			// nears p2. rm1 reaches 1 once dist is half the radius sum. Example: r0 = r1 = 10 and
			// dist = 5 give rm1 = 0.5.
			float rf = rm0 * rm1;
			float rad0 = r0 * rf;
			float rad1 = r1 * rf;

			// Control-point offsets run perpendicular to the radius at each tangent point, with
			// lengths rad0 and rad1.
			Vector2D n0 = Vector2D.fromPolar(rtan0 - (float) (Math.PI / 2.0F), rad0);
			Vector2D n1 = Vector2D.fromPolar(rtan1 + (float) (Math.PI / 2.0F), rad0);
			Vector2D n2 = Vector2D.fromPolar(rtan2 + (float) (Math.PI / 2.0F), rad1);
			Vector2D n3 = Vector2D.fromPolar(rtan3 - (float) (Math.PI / 2.0F), rad1);

			// A single Path is shared by all connections, so it is reset before each one.
			path.reset();
			path.moveTo(p0.x, p0.y);
			path.cubicTo(p0.x + n0.x, p0.y + n0.y, p2.x + n2.x, p2.y + n2.y, p2.x, p2.y);
			path.lineTo(p3.x, p3.y);
			path.cubicTo(p3.x + n3.x, p3.y + n3.y, p1.x + n1.x, p1.y + n1.y, p1.x, p1.y);
			path.close();

			// The gradient runs from the midpoint of p0–p1 to the midpoint of p2–p3. The getColor()
			// values of the endpoints serve as the two colors.
			Shader gradient = new LinearGradient(
					(p0.x + p1.x) / 2.0F,
					(p0.y + p1.y) / 2.0F,
					(p2.x + p3.x) / 2.0F,
					(p2.y + p3.y) / 2.0F,

					new int[] {
							connection.endpointA.getColor(),
							connection.endpointB.getColor()
					},
					new float[] {
							0.0F,
							1.0F
					},
					Shader.TileMode.MIRROR);
			connection.paint.setShader(gradient);

			canvas.drawPath(path, connection.paint);
		}
	}

	/**
	 * Validates and builds a connection, lets both ends attach, and adds it to the drawn list.
	 * Lengths go through DimensionUtils.toPixels. snapLength must be positive and below
	 * tearLenght, and viscosity must be in (0, 1]. Violations throw IllegalArgumentException.
	 */
	public Connection createConnection(
			@NonNull Attachable viewA,
			@NonNull Attachable viewB,
			float snapLength,
			float tearLenght,
			@FloatRange(from = 0.0f, to = 1.0f, fromInclusive = false) float viscosity) {

		Objects.requireNonNull(viewA, "Parameter viewA cannot be null.");
		Objects.requireNonNull(viewB, "Parameter viewB cannot be null.");

		if (snapLength <= 0.0F) {
			throw new IllegalArgumentException("Snap length must be higher than zero.");
		}

		if (tearLenght <= 0.0F) {
			throw new IllegalArgumentException("Tear length must be higher than zero.");
		}

		if (tearLenght <= 0.0F) {
			throw new IllegalArgumentException("Tear length must be higher than zero.");
		}

		if (snapLength >= tearLenght) {
			throw new IllegalArgumentException("Snap length must be less than tear length.");
		}

		if ((viscosity <= 0.0F) || (viscosity > 1.0F)) {
			throw new IllegalArgumentException("Viscosity must be a value between zero (exclusive) and one (inclusive).");
		}

		final Connection connection = new Connection();
		connection.endpointA = viewA;
		connection.endpointB = viewB;
		connection.snapDistance = DimensionUtils.dpToPx(snapLength);
		connection.tearDistance = DimensionUtils.dpToPx(tearLenght);
		connection.viscosity = viscosity;
		connection.state = ConnectionState.IDLE;

		connection.paint = new Paint();
		connection.paint.setAntiAlias(true);
		connection.paint.setStyle(Paint.Style.FILL);

		// Each endpoint receives the connection and the opposite endpoint before the connection is
		// added to the list.
		connection.endpointA.attachTo(this, connection, connection.endpointB);
		connection.endpointB.attachTo(this, connection, connection.endpointA);

		connections.add(connection);
		return connection;
	}

	/**
	 * The state of a connection.
	 */
	private enum ConnectionState {

		// The ropes are hanging loose.
		IDLE,

		// The ropes are dragging.
		CONNECTED,

		// The ropes are falling.
		RESETTING

	}

	/**
	 * Stores information for a bridge between two view anchor points.
	 *
	 * @see Attachable
	 */
	public static class Connection {

		// The endpoints of the bridge
		private Attachable endpointA;
		private Attachable endpointB;

		// The snap distance of the bridge, in pixels
		private float snapDistance;

		// Beyond this distance between the anchors the bridge is not drawn
		private float tearDistance;

		// The viscosity of the connection
		private float viscosity;

		// The state of the connection
		private ConnectionState state;

		// The paint for the bridge
		private Paint paint;

		/**
		 * Private, so instances come only from createConnection, which checks and wires them.
		 */
		private Connection() {}

	}

}
