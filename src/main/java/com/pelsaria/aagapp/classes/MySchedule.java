/*
 * Holds one schedule entry as strings. The constructor takes the schedule id first, then the
 * article id, category id and start date.
 */
package com.pelsaria.aagapp.classes;

public class MySchedule {

		public String catid;
		public String article_id;
		public String schedule_id;
		public String startdate;

		public MySchedule(String schedule_id, String article_id, String catid,
				String startdate ) {
			this.schedule_id =  schedule_id;
			this.catid = catid;
			this.article_id = article_id;
			this.startdate = startdate;
		}
}
