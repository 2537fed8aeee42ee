package app.http.headers.date;

import net.jalvovia.response.HttpResponse;

public class DateHeader extends HttpResponse
{
	public DateHeader(int statusCode, String text)
	{
		// Adds nothing; status code and text go straight to HttpResponse.
		super(statusCode, text);
	}
}
