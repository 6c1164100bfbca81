package fensaro.wxManager.bean;

import java.util.List;

/**
 * The sales server's answer to the trend request. The field names are the JSON's keys.
 */
public class Getticketsaletrend {

	private TicketsaletrendResult GetticketsaletrendResult;

	public TicketsaletrendResult getGetticketsaletrendResult() {
		return GetticketsaletrendResult;
	}

	public static class TicketsaletrendResult {

		private String ResponseMsg;
		private List<SevenDays> SevenDays;
		private List<SevenWeeks> SevenWeeks;
		private List<Year> Year;
		private List<Years> Years;

		public String getResponseMsg() {
			return ResponseMsg;
		}

		public List<SevenDays> getSevenDays() {
			return SevenDays;
		}

		public List<SevenWeeks> getSevenWeeks() {
			return SevenWeeks;
		}

		public List<Year> getYear() {
			return Year;
		}

		public List<Years> getYears() {
			return Years;
		}

		/** One point of a trend: its label and the sales total. */
		public static class Total {

			private String StatisDate;
			private String Totals;

			public String getStatisDate() {
				return StatisDate;
			}

			public String getTotals() {
				return Totals;
			}
		}

		public static class SevenDays extends Total {
		}

		public static class SevenWeeks extends Total {
		}

		public static class Year extends Total {
		}

		public static class Years extends Total {
		}
	}
}
