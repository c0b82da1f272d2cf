package fenvetor.distractedapp.com;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenvetor.distractedapp.com.repository.Utils;

/**
 * The team header of a screen: logo, team name and view title on a start-to-end colour gradient,
 * and the button that opens Settings. The XML attributes are the defaults; the setters change them,
 * and loadHeaderBar() shows the result.
 */
public class HeaderBar extends LinearLayout
{
	private String _teamName = "";
	private String _viewTitle = "";
	private int _startColor = Color.DKGRAY;
	private int _endColor = Color.BLACK;
	private Bitmap _teamLogo;

	public HeaderBar(Context context)
	{
		super(context);
	}

	public HeaderBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderBar);
		_teamName = TextOrEmpty(a.getString(R.styleable.HeaderBar_TeamName));
		_viewTitle = TextOrEmpty(a.getString(R.styleable.HeaderBar_ViewTitle));
		_startColor = a.getColor(R.styleable.HeaderBar_HBStartColor, _startColor);
		_endColor = a.getColor(R.styleable.HeaderBar_HBEndColor, _endColor);
		a.recycle();
	}

	private static String TextOrEmpty(String s)
	{
		return s == null ? "" : s;
	}

	public void setViewTitle(String viewTitle)
	{
		_viewTitle = TextOrEmpty(viewTitle);
	}

	public void setTeamName(String teamName)
	{
		_teamName = TextOrEmpty(teamName);
	}

	/**
	 * Sets both ends of the gradient, so the header is this one colour.
	 */
	@Override
	public void setBackgroundColor(int color)
	{
		_startColor = color;
		_endColor = color;
	}

	public void setTeamLogo(Bitmap teamLogo)
	{
		_teamLogo = teamLogo;
	}

	/**
	 * Shows the header with the current values; calling it again rebuilds it.
	 */
	public void loadHeaderBar()
	{
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(R.layout.headerbarcontrol, this, true);

		TextView txtName = (TextView) findViewById(R.id.txtHBTeamName);
		// "Team - Title", or whichever of the two is set.
		String text = _teamName;
		if (!Utils.IsNullOrEmpty(_viewTitle))
			text = Utils.IsNullOrEmpty(text) ? _viewTitle : text + " - " + _viewTitle;
		txtName.setText(text);

		if (_teamLogo != null)
		{
			((ImageView) findViewById(R.id.imgHBLogo)).setImageBitmap(_teamLogo);
		}

		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { _startColor, _endColor });
		findViewById(R.id.headerLayout).setBackgroundDrawable(gradient);

		findViewById(R.id.btnHBTeamSettings).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getContext().startActivity(new Intent("fenvetor.distractedapp.com.Settings"));
			}
		});
	}
}
