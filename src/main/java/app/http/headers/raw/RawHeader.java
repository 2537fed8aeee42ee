package app.http.headers.raw;

import net.jalvovia.response.HttpResponse;

public class RawHeader extends HttpResponse
{
	public RawHeader(int statusCode, String text)
	{
		// Adds nothing; status code and text go straight to HttpResponse.
		super(statusCode, text);
	}
}
