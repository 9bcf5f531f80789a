package kpic.document.pdf.pdfbox.operator;

import java.io.IOException;
import java.util.List;

import kpic.document.pdf.pdfbox.FontReplace;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.OperatorProcessor;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;

/**
	* This class represents the 'TJ' operator.
	*/
	public class KpicShowTextAdjusted extends OperatorProcessor {
		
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
			// TJ needs an array of strings and spacing numbers; anything else is skipped.
			if (!(base instanceof COSArray)) {
				return;
			}
			// suppress TJ if there is no text matrix as this would cause an exception
			if (context.getTextMatrix() == null) {
				return;
			}
			
			// A context that can replace fonts handles the array itself; any other context gets
			// the default TJ behavior.
			if(context instanceof FontReplace){
				COSArray array = (COSArray) base;
				FontReplace replacer = (FontReplace)context;
				replacer.showTextStrings(operator, array);
			}else{
				COSArray array = (COSArray) base;
				context.showTextStrings(array);
			}
		}

		@Override
		public String getName() {
			return "TJ";
		}
	}
