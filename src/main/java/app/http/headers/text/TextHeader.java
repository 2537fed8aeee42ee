package app.http.headers.text;

import net.jalvovia.response.HttpResponse;

public class TextHeader extends HttpResponse
{
	public TextHeader(int statusCode, String say)
	{
		// Adds nothing; status code and say go straight to HttpResponse.
		super(statusCode, say);
	}
}
