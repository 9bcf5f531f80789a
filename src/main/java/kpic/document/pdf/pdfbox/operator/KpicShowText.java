package kpic.document.pdf.pdfbox.operator;

import java.io.IOException;
import java.util.List;

import kpic.document.pdf.pdfbox.FontReplace;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.OperatorProcessor;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSString;

public class KpicShowText extends OperatorProcessor {
		
		/**
		 * Draw a string of text.
		 *
		 * @param operator The operator that is being executed.
		 * @param arguments List
		 * @throws IOException If there is an error showing the text.
		 */
		public void process(Operator operator, List<COSBase> arguments) throws IOException {
			if (arguments.size() < 1) {
				return;
			}
			COSBase base = arguments.get(0);
			if (!(base instanceof COSString)) {
				return;
			}
			// suppress Tj if there is no text matrix as this would cause an exception
			if (context.getTextMatrix() == null) {
				return;
			}
			
			
			// A context that can replace fonts takes the whole operator so it can rewrite the
			// string; any other context just draws it.
			if(context instanceof FontReplace){
				COSString string = (COSString) base;
				FontReplace replacer = (FontReplace)context;
				replacer.showText(operator, string);
			}else{
				COSString string = (COSString) base;
				context.showTextString(string.getBytes());
			}
			 
		}

		@Override
		public String getName() {
			return "Tj";
		}

	}
