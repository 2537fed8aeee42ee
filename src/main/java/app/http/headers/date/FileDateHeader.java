package app.http.headers.date;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileDateHeader extends DateHeader
{
	protected static final ThreadLocal<DateFormat> HTTP_DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US));
	/**
	 * Like HTTP_DATE_FORMAT but dashed, e.g. 'Mon, 09-Apr-2012 09:01:30 GMT'.
	 */
	protected static final ThreadLocal<DateFormat> COOKIE_DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US));
	
	private int offset;
	
	public FileDateHeader(int statusCode, String text)
	{
		super(statusCode, text);
	}
	/* LM Exemplo : 'Mon, 09 Apr 2012 09:01:30 GMT'
	 * Javadocs de DateFormat
	 * EEE -> dia da semana "Wed"
	 * dd -> day num. "01"
	 * MMM -> nome do mes "Jan"
	 * yyyy -> ano "1987"
	 * HH -> horario (h24 notation) "23"
	 * mm -> minutos "41"
	 * ss -> segundos "28"
	 */
	@Override
	public void setLastModified(String lmDate)
	{
		/* Tentando formatar conforme a RFC do HTTP (1123 -> rfc822 atualizada) */
		try
		{
			this.setLastModified(HTTP_DATE_FORMAT.get().parse(lmDate));
		}
		/* Tentando formatar no formato de data dos Cookies */
		catch (ParseException e)
		{
			try
			{
				this.setLastModified(COOKIE_DATE_FORMAT.get().parse(lmDate));
			}
			/* XXX Nao ha um formato padrao de data */
			catch (ParseException ex)
			{
				// If both formats fail, last-modified stays unchanged.
				ex.printStackTrace();
			}
		}
	}
	/* Le os digitos iniciais e os usa como tamanho do conteudo */
	public boolean parseLeadingDigits(String chars)
	{
		boolean parsed = false;
		if (chars != null)
		{
			int i;
			// Stops at the first non-digit: "123abc" gives 123.
			for (i=0 ;i<chars.length() && Character.isDigit(chars.charAt(i)) ;i++) ;
			// No leading digit returns false and leaves content length untouched.
			if (i>0)
			{
				try
				{
					setContentLength(Integer.parseInt(chars.substring(0, i)));
					parsed = true;
				}
				catch (NumberFormatException e)
				{
					// Runs too large for int, e.g. "9999999999", land here.
					parsed = false;
				}
			}
		}
		return parsed;
	}
	/* Sem corpo em memoria, le o trecho do arquivo local a partir do offset */
	@Override
	public InputStream getInputStream()
	{
		// Built once; later calls return the cached stream.
		if (inputStream == null)
		{
			// A body of one byte or less counts as absent.
			if (getBody().length > 1)
				inputStream = new ByteArrayInputStream(getBody());
			else
			{
				File file = new File(getLocalPath());
				// Length 500, file 1000, offset 800: reads 200 bytes.
				long length = Math.min(getContentLength(), file.length() - getOffset());
				length = Math.min(length, Integer.MAX_VALUE);
				// An offset past the file end gives an empty array.
				byte[] data = new byte[(int) Math.max(0L, length)];
				FileInputStream fis = null;
				try
				{
					fis = new FileInputStream(file);
					// If the skip falls short, the stream stays null.
					if (fis.skip(getOffset()) == getOffset())
					{
						new DataInputStream(fis).readFully(data);
						body = data;
						inputStream = new ByteArrayInputStream(getBody());
					}
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if (fis != null)
							fis.close();
					}
					catch (IOException e) 
					{}
				}
			}
		}
		return inputStream;
	}
	public int getOffset()
	{
		return offset;
	}
	public void setOffset(int offset)
	{
		this.offset = offset;
	}
}
