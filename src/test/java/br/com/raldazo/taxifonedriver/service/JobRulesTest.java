package br.com.raldazo.taxifonedriver.service;

import static org.junit.Assert.assertEquals;

import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.message.JobUpdateMessage;
import br.com.raldazo.taxifonedriver.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fare rules of JobService and the finish message that carries their result.
 */
@RunWith(RobolectricTestRunner.class)
public class JobRulesTest {

    @Test
    public void discountsAndMinimumsShapeTheFare() {
        Job job = new Job();
        job.setDiscountPercent(10.0);
        job.setDiscountValue(5.0);
        assertEquals(45.0, JobService.calculatePriceWithDiscounts(job, 50.0), 0);
        job.setDiscountPercent(0.0);
        assertEquals(0.0, JobService.calculatePriceWithDiscounts(job, 4.0), 0);

        job.setMinPriceWithDiscount(20.0);
        assertEquals(25.0, JobService.getMinPrice(job, 30.0), 0);
        job.setDiscountValue(15.0);
        assertEquals(20.0, JobService.getMinPrice(job, 30.0), 0);
        job.setMinPrice(22.0);
        assertEquals(22.0, JobService.getMinPrice(job, 30.0), 0);
    }

    @Test
    public void finishMessageCarriesEachPassengersTimes() {
        Job job = new Job();
        job.setQru("9");
        List<JobPassenger> passengers = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            JobPassenger passenger = new JobPassenger();
            passenger.setEmbarkedAt(new Date(i * 1000000L));
            passenger.setDisembarkedAt(new Date(i * 1000000L + 60000));
            passengers.add(passenger);
        }

        JobUpdateMessage.JobUpdateMessageBody body = new MessageBuilder(RuntimeEnvironment.getApplication())
                .createJobUpdateMessageFinish(job, passengers, null).getBody();

        assertEquals(DateUtil.toUnixTimestamp(passengers.get(2).getEmbarkedAt()), body.getEmbark3());
        assertEquals(DateUtil.toUnixTimestamp(passengers.get(2).getDisembarkedAt()), body.getDisembark3());
        assertEquals(DateUtil.toUnixTimestamp(passengers.get(3).getEmbarkedAt()), body.getEmbark4());
        assertEquals(DateUtil.toUnixTimestamp(passengers.get(3).getDisembarkedAt()), body.getDisembark4());
    }
}
