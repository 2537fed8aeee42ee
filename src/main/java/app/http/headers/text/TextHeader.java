package app.http.headers.text;

import net.jalvovia.response.HttpResponse;

public class TextHeader extends HttpResponse
{
	public TextHeader(int statusCode, String text)
	{
		// Adds nothing; status code and text go straight to HttpResponse.
		super(statusCode, text);
	}
}
